/*
 * Turns one process row of `top` output into a record. The constructor parses the
 * whitespace-separated columns by position. It then tries to replace the raw name with the
 * installed application's label through the owning ProcessMonitor's context and PackageManager.
 * ProcessMonitor then merges rows that share a name, tags their importance and reads the fields
 * back when building its table.
 */
package com.lanravex.android.arc.process;

import android.content.pm.ApplicationInfo;
import android.text.format.Formatter;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.PackageUtil;
import com.lanravex.android.arc.util.StringUtil;

/**
 * 프로세스 상세 정보를 저장한다.
 * 
 */
class ProcessInfo {

	/**
	 * Supplies the Context and PackageManager used by resolveLabel and formatMemory.
	 */
	final ProcessMonitor monitor;
	
	int pid;
	int priority;
	String state;
	String policy;
	int cpuPercent;
	int residentSize;
	int virtualSize;
	int threads;
	String user;
	int importance;
	String packageName;
	String label;
	boolean isPackage;

	/**
	 * Raw row as given, including the leading counter that ProcessMonitor prepends, so column 0 is
	 * that counter and the PID sits at index 1.
	 */
	String line;
	
	/**
	 * Parsing runs inside the constructor, so a non-numeric PID, priority or thread column makes
	 * parseIntOrZero throw out of here; the caller catches and logs it.
	 */
	public ProcessInfo(ProcessMonitor monitor, String line) {
		this.monitor = monitor;
		this.line = line;
		this.parse(); 
	}
	
	private void parse() {
		
		if (line == null) return;

		String[] splitedLine = line.split("\\s+");

		if (splitedLine.length == 0) return;
		
    	// 컬럼이 10개이면 policy 컬럼이 없고, 11개 이상이면 USER 앞에 policy 컬럼이 있다.
		if (splitedLine.length == 10) {
			// A row with exactly 10 tokens is the counter plus nine top columns; with 11 or more,
			// index 8 is policy and the name moves to 10.
			pid = StringUtil.parseIntOrZero(splitedLine[1]);
			priority = StringUtil.parseIntOrZero(splitedLine[2]);
			cpuPercent = parseValue(splitedLine[3], "%");
			state = splitedLine[4];
			threads = StringUtil.parseIntOrZero(splitedLine[5]);
			// Sizes arrive in kilobytes, so "1024K" becomes 1024 * 1024 = 1048576 bytes.
			virtualSize = parseValue(splitedLine[6], "K") * 1024;
			residentSize = parseValue(splitedLine[7], "K") * 1024;
			user = splitedLine[8];
			packageName = splitedLine[9];
			label = packageName;
		} else if (splitedLine.length >= 11) {
			pid = StringUtil.parseIntOrZero(splitedLine[1]);
			priority = StringUtil.parseIntOrZero(splitedLine[2]);
			cpuPercent = parseValue(splitedLine[3], "%");
			state = splitedLine[4];
			threads = StringUtil.parseIntOrZero(splitedLine[5]);
			virtualSize = parseValue(splitedLine[6], "K") * 1024;
			residentSize = parseValue(splitedLine[7], "K") * 1024;
			policy = splitedLine[8];
			user = splitedLine[9];
			packageName = splitedLine[10];
			label = packageName;
		} else {
			AppLog.warn(ProcessMonitor.TAG, "not match line length[" + splitedLine.length + "] line:" + line);
		}
		
		// Also runs after an unmatched row, where packageName is still null, so resolveLabel
		// returns at once.
		resolveLabel();
	}
	
	/**
	 * The label stays equal to the raw name and isPackage stays false when the name is not an
	 * installed package, because the lookup returns null or throws and the error is swallowed;
	 * buildTable later drops such rows.
	 */
	private void resolveLabel() {
		if (this.packageName == null)
			return;
		
		try {
			ApplicationInfo appInfo = PackageUtil.getApplicationInfo(monitor.context, this.packageName);
			if (appInfo != null) {
				this.label = appInfo.loadLabel(this.monitor.packageManager).toString();
				this.isPackage = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Strips the unit suffix and parses the rest, so "3%" gives 3. Negative numbers clamp to 0,
	 * and unparsable text is logged and yields 0.
	 */
	public int parseValue(String str, String pattern) {
		int result = 0;

		if (str != null) {
			try {
			    result = Integer.parseInt(str.replace(pattern, ""));
				result = (result < 0) ? 0 : result; 
			} catch (Exception e) {
				AppLog.error(ProcessMonitor.TAG, e);
			}
		}

		return result;
	}
	
	/**
	 * Renders a byte count with the platform's file-size formatter, such as 1048576 shown as
	 * roughly 1 MB.
	 */
	public String formatMemory(int size) {
		return Formatter.formatFileSize(monitor.context, size);
	}
	
	
	/**
	 * Merge process information
	 */
	public void merge(ProcessInfo originalProcess) {
		// 이전 아이템의 사용률을 합산한다.
		if (this.packageName != null && this.packageName.equals(originalProcess.packageName)) {
			// Only CPU and resident memory are summed. The other fields keep this newer row's
			// values, which then replace the stored row under the same key.
			this.cpuPercent += originalProcess.cpuPercent;
			this.residentSize += originalProcess.residentSize;
		}
	}
	
	@Override
	public String toString() {
		return String.format(
				"Pid[%s], label[%s] Cpu[%s] Mem[%s] User[%s] Importance[%d] OriginalName[%s]", 
				
				pid, 
				label,
				cpuPercent, 
				formatMemory(residentSize), 
				user, 
				importance,
				packageName
				);
	}
}

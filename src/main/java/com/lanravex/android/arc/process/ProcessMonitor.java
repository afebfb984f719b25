/*
 * Samples running processes with a single run of the `top` command and exposes them as a delimited
 * text table. runTop clears the previous sample and reads top's output line by line. The first
 * line fills the user and system CPU totals. Each process row becomes a ProcessInfo in the
 * processes map, keyed by name, with same-named rows merged. buildTable must come after that: it
 * refreshes, assigns importance codes from ActivityManager and copies the map into
 * sortedProcesses, emptying the map. It then sorts the list by name for policy 104 and serialises
 * only rows that resolved to installed packages.
 */
package com.lanravex.android.arc.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lanravex.android.arc.process.table.TableBuilder;
import com.lanravex.android.arc.process.table.TableOutput;
import com.lanravex.android.arc.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 프로세스 모니터 for Android
 */
public class ProcessMonitor {
	final static String TAG = ProcessMonitor.class.getSimpleName();
	
	private static DecimalFormat decimalFormat = new DecimalFormat("####.##");
	
	Context context;

	PackageManager packageManager;

	ActivityManager activityManager;

	/**
	 * Keyed by process name. Being a LinkedHashMap it keeps top's row order, and re-putting an
	 * existing key keeps that key's original position.
	 */
	Map processes;
	List sortedProcesses;
	
	/**
	 * Whole-number percentages from the first line of top; systemUsage is later reduced by the top
	 * process's own CPU share.
	 */
	int userUsage;
	int systemUsage;
	
	public ProcessMonitor(Context context) {
		this.context = context;
		this.initServices();
	}

	/**
	 * Android Process를 조회한다.
	 */
	private void runTop(int policy, int delay, int topCount) {
        
		// 이전 정보 삭제 
		clear();

        BufferedReader br = null;
        try {
        	
        	// 명령 생성 
        	String command = "top %s-n 1 -d " + delay + (topCount == 0 ? "" : " -m " + topCount);
        	String execCmd = null;
        	
            // 100, 104: cpu 기준, 101: vss 기준, 102: rss 기준 정렬
            if (policy == 100 || policy == 104) {
            	execCmd = String.format(command, "-s cpu ");	
            } else if (policy == 101) {
            	execCmd = String.format(command, "-s vss ");
            } else if (policy == 102) {
            	execCmd = String.format(command, "-s rss ");
            }
            
            AppLog.debug(TAG, "command:" + execCmd);
            
            // 명령 수행 
            Process process = Runtime.getRuntime().exec(execCmd);
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            // 명령 수행결과를 처리한다.
            String currentLine = null;
            int lineCount = 0;
            while ((currentLine = br.readLine()) != null) {
            	
            	// Empty lines are neither parsed nor counted, so lineCount indexes only non-empty
            	// lines.
            	if (currentLine.length() > 0) {
            		
	            	if (lineCount == 0) {
	            		
	            		// Labels, commas and percent signs are stripped, so "User 5%, System 3%,
	            		// IOW 0%, IRQ 0%" becomes a run of numbers. The loop then collapses double
	            		// spaces, leaving "5 3 0 0".
	            		String parseLine = currentLine.replaceAll(",", "").replaceAll("User", "").replaceAll("System", "").replaceAll("IOW", "").replaceAll("IRQ", "").replaceAll("%", "");
	            		for (int i = 0; i < 10; i++) 
	            			parseLine = parseLine.replaceAll("  ", " ");	
	            		
	            		String[] cpuInfo = parseLine.trim().split("\\s+");
	        
	            		// Only the first two numbers are kept: user 5 and system 3 in the example
	            		// above.
	            		for (int i = 0; i < cpuInfo.length; i++) {
            				if (i == 0) {
            					this.userUsage = Integer.parseInt(cpuInfo[i]);
            				} else if (i == 1) {
            					this.systemUsage = Integer.parseInt(cpuInfo[i]);
            				}
            			}
	            		AppLog.debug(TAG, "userUsage:" + userUsage + " systemUsage:" + systemUsage);
	            		
	            	} else if (lineCount >= 3) {
            			
	            		try {
	            			
	            			// Prepending the counter gives the row a non-empty first token, so the
	            			// PID is always at index 1 whatever indentation top uses. Rows at
	            			// counts 1 and 2 never reach this point.
	            			ProcessInfo processInfo = new ProcessInfo(this, lineCount + " " + currentLine);
				
	            			String packageName = processInfo.packageName;
	            			
	            			if (packageName != null && packageName.length() > 0) {
	            				
		            			// 자신에 대해서는 skip 한다.
		            			if (packageName != null && packageName.contains("com.lanravex.android.arc")) {
		            				continue;
		            			} 
		            			
		            			// top 수행에 대해서는 skip 한다.
		            			if (packageName != null && packageName.equals("top")) {
		            				// The sampling command's own load is removed from the system
		            				// total, for example 3 minus 2 gives 1; a larger share clamps
		            				// to 0.
		            				systemUsage -= processInfo.cpuPercent;
		            				if (systemUsage < 0) systemUsage = 0;
		            				continue;
		            			}
		            			
		            			// Merging folds the earlier same-named row's CPU and memory into
		            			// the new one.
		            			if (processes.containsKey(packageName)) {
		            				ProcessInfo originalProcess = (ProcessInfo) processes.get(packageName);
		            				processInfo.merge(originalProcess);
		            				processes.put(packageName, processInfo);
		            			}
		            			
	            			}
            				
            				// Stores the row under its name, so a later row with the same name
            				// replaces it after merging.
            				processes.put(packageName, processInfo);
            				
	            		} catch(Exception e) {
	            			AppLog.error(TAG, e);
	            		}			            
	            	}
	            	
            		lineCount++;
	            }
            }
            // The output is read while top runs, so a full pipe can't block it; its exit is awaited last.
            process.waitFor();
            	
        } catch (Exception e) {
            AppLog.error(TAG, e);
		} finally {
			if (br != null) {
				try { br.close(); } catch (IOException e) {}
			}
        }
    }

	
	private void initServices() {
		packageManager = context.getPackageManager();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		processes = new LinkedHashMap();
	}

	/**
	 * Matches running app processes to rows by process name. It assigns this class's own codes:
	 * background 1, empty 2, foreground 3, perceptible 4, service 5, visible 6, anything else 0.
	 * Rows with no matching running process keep the default 0.
	 */
	private void updateImportance() {
		List runningProcesses = activityManager.getRunningAppProcesses();
		Iterator processIterator = runningProcesses.iterator();
		while (processIterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo appProcInfo = (ActivityManager.RunningAppProcessInfo) processIterator.next();
			String runningProcessName = appProcInfo.processName;

			if (this.processes.containsKey(runningProcessName)) {
				ProcessInfo pi = (ProcessInfo) this.processes.get(runningProcessName);
				switch (appProcInfo.importance) {
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
					pi.importance = 3;
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26:
					pi.importance = 4;
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
					pi.importance = 6;
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
					pi.importance = 5;
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
					pi.importance = 1;
					break;
				case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
					pi.importance = 2;
					break;
				default:
					pi.importance = 0;
					break;
				}
			}
		}
	}

	/**
	 * Empties the map and discards the sorted list; runTop calls this first so each sample starts
	 * fresh.
	 */
	public void clear() {
		this.processes.clear();
		if (this.sortedProcesses != null) {
			this.sortedProcesses.clear();
			this.sortedProcesses = null;
		}
	}

	public void refresh(int policy) {
		// Defaults to a one-second delay and no row limit.
		this.refresh(policy, 1, 0);
	}	
	
	public void refresh(int policy, int delay) {
		this.refresh(policy, delay, 0);
    }
	
	public void refresh(int policy, int delay, int topCount) {
		this.runTop(policy, delay, topCount);
    }
	
	public ActivityManager getActivityManager() {
		return this.activityManager;
	}
	
	public TableOutput buildTable(int policy) {
		
		// Cells end with "^" and rows with "$". Setting "_" as the replacement makes string cells
		// turn any "^" or "$" into "_" so they cannot break the format.
		TableBuilder table = new TableBuilder("^", "$");
		table.setReplacement("_");
		
		this.refresh(policy);
		this.updateImportance();
		
		// Snapshots the rows and empties the map; the list stays held until the next clear.
		this.sortedProcesses = new ArrayList(this.processes.values());		
		this.processes.clear();
		// Policy 104 runs top sorted by CPU but is then re-sorted by name here; other policies
		// keep top's own order.
		if (policy == 104) Collections.sort(this.sortedProcesses, new ProcessNameComparator(this));

		int sortedProcessesSize = this.sortedProcesses.size(); 
		
		ProcessInfo pi = null;
		for (int i = 0; i < sortedProcessesSize; i++) {
			pi = (ProcessInfo) this.sortedProcesses.get(i);
			// Skips rows whose name did not resolve to an installed application.
			if (pi.isPackage == false) continue;
			
			// A row reads like "1234^com.example^1^Example^3^1048576^u0_a1^3". Numbers use
			// appendCell unescaped, strings use addCell, and importance goes in raw with no
			// trailing "^".
			table.appendCell(pi.pid);  
			table.addCell(pi.packageName); 
			table.appendCell(pi.isPackage ? 1 : 0); 
			table.addCell(pi.label); 
			table.appendCell(pi.cpuPercent); 
			table.appendCell(pi.residentSize);  
			table.addCell(pi.user); 
			table.appendRaw(pi.importance); 
			
			// The end delimiter is written after each list element except the last one.
			if (i != (sortedProcessesSize - 1)) table.endRow();
		}
		
		return table;
	}

	public int getSystemUsage() {
		return systemUsage;
	}
}

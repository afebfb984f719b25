package com.lanravex.android.arc.process;

import java.util.Comparator;

/**
 * Comparator by package name 
 */
class ProcessNameComparator implements Comparator {

	final ProcessMonitor monitor;
	
	ProcessNameComparator(ProcessMonitor monitor) { this.monitor = monitor; }
	
    public int compareByName(ProcessInfo item1, ProcessInfo item2) {
    	// A null name sorts before every name, so the order stays consistent.
    	if (item1.packageName == null) return item2.packageName == null ? 0 : -1;
    	if (item2.packageName == null) return 1;
    	return item1.packageName.compareTo(item2.packageName);
    }
    
	@Override
	public int compare(Object object1, Object object2) {
		return this.compareByName((ProcessInfo)object1, (ProcessInfo)object2);
	}
}

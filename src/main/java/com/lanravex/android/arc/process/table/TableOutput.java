package com.lanravex.android.arc.process.table;

/**
 * TableOutput interface. concrete class should implements this interface.
 * 
 */
public interface TableOutput {

	/**
	 * TableBuilder returns its built String here.
	 */
	Object getResult();

}

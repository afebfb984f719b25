package com.lanravex.android.arc.process.table;

/**
 * A utility class for build table string. <br />
 * The table will representing a string like below sample. <br />
 * <br />
 * 
 * <pre>
 * "column_1" + start_delimiter + "column_2" + start_delimiter + ... "column_n" + start_delimiter + end_delimiter 
 * "column_1" + start_delimiter + "column_2" + start_delimiter + ... "column_n" + start_delimiter + end_delimiter 
 * "..." + start_delimiter + end_delimiter 
 * "column_1" + start_delimiter + "column_2" + start_delimiter + ... "column_n" + start_delimiter + end_delimiter 
 * 
 * </pre>
 * 
 * <br />
 * <b>DELIMITERS</b><br />
 * The first two constructor arguments were delimiters.
 * 
 * @see #TableBuilder(String, String)
 * 
 */
public class TableBuilder implements TableOutput {

	/**
	 * All cells and rows accumulate here until build is called.
	 */
	private StringBuffer buffer = new StringBuffer();

	private String startDelimiter;

	private String endDelimiter;

	private String replacement;

	/**
	 * constructor for TableBuilder.
	 * 
	 * @param startDelimiter
	 *            start delimiter
	 * @param endDelimiter
	 *            end delimiter
	 */
	public TableBuilder(String startDelimiter, String endDelimiter) {
		super();

		this.startDelimiter = startDelimiter;
		this.endDelimiter = endDelimiter;
	}

	/*
	 * Replace the delimiters with the replacement value.
	 */
	private String escapeDelimiters(String cell) {

		if (replacement == null) {
			return cell;
		}
		if (cell.indexOf(startDelimiter) != -1) {
			cell = cell.replaceAll("\\" + startDelimiter, replacement);
		}
		if (cell.indexOf(endDelimiter) != -1) {
			cell = cell.replaceAll("\\" + endDelimiter, replacement);
		}
		return cell;
	}

	/**
	 * End a row of table.
	 */
	public void endRow() {
		// Appends only the end delimiter. The preceding cell's start delimiter stays in place.
		this.buffer.append(endDelimiter);
	}

	/**
	 * Append a cell with delimiter(start). Since all object will convert to string by {@link String#valueOf(Object)}
	 * , this method can be called by various type object.
	 * 
	 * @param cell
	 *            cell value.
	 */
	public void appendCell(Object cell) {
		// No escaping is done here. A null cell is written as "null".
		buffer.append(cell);
		buffer.append(startDelimiter);
	}

	/**
	 * Add a cell. delimiters in a string cell are replaced first.
	 * 
	 * @param cell
	 *            cell value.
	 */
	public void addCell(Object cell) {
		// Only String cells are escaped. Other types go straight to appendCell.
		if (cell instanceof String) {
			cell = this.escapeDelimiters((String) cell);
		}
		appendCell(cell);
	}

	/**
	 * Set replacement value for delimiters, default is <tt>null</tt> which leaves delimiters as they are.
	 * 
	 * @param replacement
	 *            replacement value.
	 */
	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	/**
	 * Build a table.
	 * 
	 * @return a table string.
	 */
	public String build() {
		return buffer.toString();
	}

	/**
	 * No delimiter follows, so this suits the last value of a row just before endRow.
	 */
	public void appendRaw(Object cell) {
		buffer.append(cell);
	}

	@Override
	public Object getResult() {
		return this.build();
	}
}

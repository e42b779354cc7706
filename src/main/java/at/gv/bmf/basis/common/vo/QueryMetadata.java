package at.gv.bmf.basis.common.vo;

import java.io.Serializable;

/**
 * Metadata for paginated querying of large number of entries.
 *
 */
public class QueryMetadata implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 0-based offset from where the requested data begins
	 */
	private Integer startOffset;

	/**
	 * Number of requested entries (per page)
	 */
	private Integer numEntries;

	/**
	 * Ascending order
	 */
	private Boolean ascending = Boolean.TRUE;
	
	/**
	 * Column to be sorted against (interpreted by callee, e.g. table name, or method name, ...)
	 */
	private String sortColumn;

	public QueryMetadata(Integer startOffset, Integer numEntries) {
		setStartOffset(startOffset);
		setNumEntries(numEntries);
	}
	/**
	 * Offset and page size stay null here, so nextPage and previousPage throw NullPointerException
	 * when unboxing them.
	 */
	public QueryMetadata(Boolean ascending, String sortColumn) {
		setAscending(ascending);
		setSortColumn(sortColumn);
	}
	/**
	 * A null ascending replaces the TRUE default.
	 */
	public QueryMetadata(Integer startOffset, Integer numEntries,
						 Boolean ascending, String sortColumn) {
		setStartOffset(startOffset);
		setNumEntries(numEntries);
		setAscending(ascending);
		setSortColumn(sortColumn);
	}
	/**
	 * Returns a new object and leaves this one unchanged; offset 20 with 10 entries gives offset
	 * 30.
	 */
	public QueryMetadata nextPage() {
		return new QueryMetadata(startOffset + numEntries, numEntries, ascending, sortColumn);
	}
	public QueryMetadata previousPage() {
		Integer newStartOffset = startOffset - numEntries;
		// Clamp at 0: offset 5 with 10 entries gives offset 0, so this page overlaps the current
		// one.
		if (newStartOffset < 0) {
			newStartOffset = 0;
		}

		return new QueryMetadata(newStartOffset, numEntries, ascending, sortColumn);
	}

	public Integer getStartOffset() {
		return startOffset;
	}
	private void setStartOffset(Integer startOffset) {
		this.startOffset = startOffset;
	}
	public Integer getNumEntries() {
		return numEntries;
	}
	private void setNumEntries(Integer numEntries) {
		this.numEntries = numEntries;
	}
	public String getSortColumn() {
		return sortColumn;
	}
	private void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}
	public Boolean getAscending() {
		return ascending;
	}
	private void setAscending(Boolean ascending) {
		this.ascending = ascending;
	}
}

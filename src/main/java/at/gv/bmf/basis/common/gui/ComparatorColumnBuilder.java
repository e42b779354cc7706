/*
 * Collects comparators per sort column into a map. Each column is stored under two keys, one
 * ending in ".asc" and one ending in ".desc", with a reversed copy for the descending key. Callers
 * look up an entry with buildColumnName(sortColumn, ascending).
 */
package at.gv.bmf.basis.common.gui;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ComparatorColumnBuilder<E> {
	
	private Map<String, Comparator<E>> comparators = new HashMap<String, Comparator<E>>();
	
	public static <F> ComparatorColumnBuilder<F> get() {
		return new ComparatorColumnBuilder<F>();
	}
	
	/**
	 * For example, ("name", false) yields "name.desc"; add() and callers must use this same scheme
	 * for lookups to match.
	 */
	public static String buildColumnName(String sortColumn, boolean sortAscending) {
		StringBuilder columnName  = new StringBuilder(sortColumn);
		// build key
		if(sortAscending) {
			columnName.append(".asc");
		}
		else {
			columnName.append(".desc");
		}
		return columnName.toString();
	}
	
	public ComparatorColumnBuilder<E> add(String column, Comparator<E> comparator) {
		this.comparators.put(buildColumnName(column, true), comparator);
		// Adding the same column again overwrites both its keys.
		this.comparators.put(buildColumnName(column, false), new ReverseOrder<E>(comparator));
		return this;
	}
	
	public Map<String, Comparator<E>> build() {
		// Returns a copy, so later add() calls leave maps that were already built unchanged.
		return new HashMap<String, Comparator<E>>(this.comparators);
	}

}

/*
 * Comparator that negates a wrapped comparator's result, so sorting runs in the opposite order;
 * ComparatorColumnBuilder uses it for ".desc" keys.
 */
package at.gv.bmf.basis.common.gui;

import java.util.Comparator;

public class ReverseOrder<E> implements Comparator<E> {

	public Comparator<E> comparator;
	
	public ReverseOrder(Comparator<E> comparator) {
		this.comparator = comparator;
	}
	
	@Override
	public int compare(E object1, E object2) {
		return this.comparator.compare(object1, object2) * -1;
	}
	
	public static <F> Comparator<F> create(Comparator<F> comparator) {
		return new ReverseOrder<F>(comparator);
	}
}

package at.gv.bmf.basis.common.comparator;

import java.util.Comparator;

/**
 * Like {@code NullComparator}, but more flexible, because there is 
 * no constructor with an arbitrary wrapped comparator, but one instead
 * has to implement {@link #doCompareNullsafe(Object, Object)}.
 * {@code null} values are ordered after non-null values.
 * 
 * @param <E> the type of elements to compare
 */
public abstract class NullsafeComparator<E> implements Comparator<E> {

	@Override
	public int compare(E object1, E object2) {
		// Subclasses never see null. A null object goes last: null vs non-null gives 1, non-null
		// vs null gives -1, and both null gives 0.
		if (object1 != null && object2 != null) {
			return doCompareNullsafe(object1, object2);
		} else if (object1 == null && object2 == null) {
			return 0;
		} else if (object1 != null) {
			return -1;
		}

		return 1;
	}

	/**
	 * Compares two non-null objects.
	 * 
	 * @param object1 first object to compare
	 * @param object2 second object to compare
	 * @return {@code 0} iff object1 and object2 owe the same order using their
	 *   intrinsic comparators, some negative number iff object1 before object2
	 *   according to their intrinsic comparators, some positive number iff
	 *   object1 after object2 according to their intrinsic comparators 
	 */
	protected abstract int doCompareNullsafe(E object1, E object2);

	/**
	 * Orders two objects, taking into account null values.
	 * 
	 * @param <F> the type of the objects to compare
	 * @param object1 first object to compare
	 * @param object2 second object to compare
	 * @return {@code 0} iff the two objects are either {@code null} or they
	 *   have the same order according to their intrinsic comparators,
	 *   {@code 1} iff the first is {@code null} and the second is not,
	 *   {@code -1} iff the second is {@code null} and the first is not,
	 *   some negative number iff the first object is less than the second
	 *     according to their intrinsic comparators,
	 *   some positive number iff the first object is greater than the second
	 *     according to their intrinsic comparators 
	 */
	protected <F extends Comparable<F>> int compareNullsafe(
			F object1, F object2) {
		// Same null ordering as compare, but non-null values use their natural ordering instead of
		// doCompareNullsafe.
		if (object1 != null && object2 != null) {
			return object1.compareTo(object2);
		} else if (object1 == null && object2 == null) {
			return 0;
		} else if (object1 != null) {
			return -1;
		}

		return 1;
	}

}

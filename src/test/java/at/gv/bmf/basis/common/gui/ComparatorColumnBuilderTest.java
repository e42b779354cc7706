/*
 * Checks that ComparatorColumnBuilder turns each added column into an ascending and a descending
 * comparator, keyed by column name and direction, and that ReverseOrder inverts a comparator.
 */
package at.gv.bmf.basis.common.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ComparatorColumnBuilderTest {

	private static List<String> sorted(Comparator<String> comparator) {
		List<String> list = new ArrayList<>(Arrays.asList("bb", "a", "ccc"));
		list.sort(comparator);
		return list;
	}

	@Test
	void comparatorsPerColumnAndDirection() {
		ComparatorColumnBuilder<String> builder = ComparatorColumnBuilder.<String>get()
				.add("text", Comparator.naturalOrder())
				.add("length", Comparator.comparingInt(String::length));
		// Two columns give four entries, and adding a column after build leaves that map
		// unchanged, so later.asc is absent from it.
		Map<String, Comparator<String>> comparators = builder.build();
		builder.add("later", Comparator.naturalOrder());

		assertEquals(4, comparators.size());
		assertEquals(Arrays.asList("a", "bb", "ccc"), sorted(comparators.get(ComparatorColumnBuilder.buildColumnName("text", true))));
		// length.desc is the key for the descending length comparator, so the order is longest
		// first: ccc, bb, a.
		assertEquals(Arrays.asList("ccc", "bb", "a"), sorted(comparators.get("length.desc")));
		assertEquals(Arrays.asList("ccc", "bb", "a"), sorted(ReverseOrder.create(Comparator.<String>naturalOrder())));
		assertNull(comparators.get("later.asc"));
	}
}

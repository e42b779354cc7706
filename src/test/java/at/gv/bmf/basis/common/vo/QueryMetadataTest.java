/*
 * Checks that QueryMetadata pages by numEntries and leaves the original unchanged. nextPage moves
 * offset 20 to 30 and keeps the size, direction and sort column, and previousPage moves it to 10.
 * From offset 5 with size 10, previousPage stops at 0 and does not go to -5.
 */
package at.gv.bmf.basis.common.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QueryMetadataTest {

	@Test
	void pagesForwardAndBackClampedAtZero() {
		QueryMetadata page = new QueryMetadata(20, 10, Boolean.FALSE, "name");

		QueryMetadata next = page.nextPage();
		assertEquals(Integer.valueOf(30), next.getStartOffset());
		assertEquals(Integer.valueOf(10), next.getNumEntries());
		assertEquals(Boolean.FALSE, next.getAscending());
		assertEquals("name", next.getSortColumn());
		assertEquals(Integer.valueOf(20), page.getStartOffset());
		assertEquals(Integer.valueOf(10), page.previousPage().getStartOffset());
		assertEquals(Integer.valueOf(0), new QueryMetadata(5, 10).previousPage().getStartOffset());
	}
}

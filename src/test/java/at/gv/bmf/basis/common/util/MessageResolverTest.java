/*
 * Checks MessageResolver on the i18n/messages bundle: German and root-locale texts with the
 * argument filled in, a marker text for an unknown key, and that getInstance returns an equal
 * resolver even for a different path.
 */
package at.gv.bmf.basis.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class MessageResolverTest {

	@Test
	void resolvesLocalizedFormattedMessages() {
		MessageResolver resolver = MessageResolver.getInstance("i18n/messages");

		assertEquals("Guten Tag, Anna!", resolver.getMessage("greeting", Locale.GERMAN, "Anna"));
		assertEquals("Hello, Anna!", resolver.getMessage("greeting", Locale.ROOT, "Anna"));
		assertEquals("::: 'missing' cannot be found :::", resolver.getMessage("missing", Locale.GERMAN));
		assertEquals(resolver, MessageResolver.getInstance("other/path"));
	}
}

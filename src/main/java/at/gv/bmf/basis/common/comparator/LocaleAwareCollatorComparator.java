/*
 * Orders non-null strings by the collation rules of the locale that Spring's LocaleContextHolder
 * reports for the current thread, with nulls handled by NullsafeComparator. One Collator per
 * locale is cached in a static map shared by all instances, and each comparison runs on a clone of
 * the cached one.
 */
package at.gv.bmf.basis.common.comparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Sorts {@link String}s with respect to {@link Locale}s. 
 */
public class LocaleAwareCollatorComparator extends NullsafeComparator<String> {

	private static final Map<Locale, Collator> COLLATORS_BY_LOCALE =
			new ConcurrentHashMap<Locale, Collator>();

	@Override
	protected int doCompareNullsafe(String string1, String string2) {
		final Locale currentLocale = LocaleContextHolder.getLocale();
		Collator cachedCollator = COLLATORS_BY_LOCALE.get(currentLocale);
		if (cachedCollator == null) {
			// Checks again under the lock, so two threads that both miss for one locale store just
			// one Collator.
			synchronized (COLLATORS_BY_LOCALE) {
				cachedCollator = COLLATORS_BY_LOCALE.get(currentLocale);
				if (cachedCollator == null) {
					cachedCollator = Collator.getInstance(currentLocale);
					COLLATORS_BY_LOCALE.put(currentLocale, cachedCollator);
				}
			}
		}
		// Collator is not thread-safe, so each call compares with its own clone and the cached one
		// is never used directly.
		final Collator currentCollator = (Collator) cachedCollator.clone();
		return currentCollator.compare(string1, string2);
	}

	public static final Comparator<String> INSTANCE =
			new LocaleAwareCollatorComparator();

}

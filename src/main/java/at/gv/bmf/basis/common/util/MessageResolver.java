/*
 * Looks up localized texts from a resource bundle at one fixed path and can fill MessageFormat
 * placeholders with arguments.
 */
package at.gv.bmf.basis.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageResolver {

	private String path;

	private static MessageResolver instance = null;

	protected MessageResolver(String path) {
		this.path = path;
	}

	/**
	 * Only the first call's path is kept, and later calls return that same instance whatever path
	 * they pass.
	 */
	public static MessageResolver getInstance(String path) {
		if (instance == null) {
			instance = new MessageResolver(path);
		}
		return instance;
	}

	public String getMessage(String key, Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		ResourceBundle resourceBundle = ResourceBundle.getBundle(path, locale,
				ClassLoaderUtils.currentClassLoader(getClass()));
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return "::: '" + key + "' cannot be found :::";
		}
	}

	public String getMessage(String key, Locale locale, Object... args) {
		String unformattedMessage = getMessage(key, locale);
		// For example, "Hello {0}" with the argument "World" gives "Hello World".
		return MessageFormat.format(unformattedMessage, args);
	}

}

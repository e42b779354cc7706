package at.gv.bmf.basis.common.util;

public final class ClassLoaderUtils {

	private ClassLoaderUtils() {
	}

	/**
	 * Returns the thread's context class loader, or the class loader of the given class when the
	 * thread has none.
	 */
	public static ClassLoader currentClassLoader(Class<?> clazz) {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return classLoader != null ? classLoader : clazz.getClassLoader();
	}

}

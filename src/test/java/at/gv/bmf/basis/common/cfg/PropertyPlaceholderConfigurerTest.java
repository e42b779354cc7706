/*
 * Checks two placeholder configurers by registering one as a BeanFactoryPostProcessor in a fresh
 * context and resolving "${greeting}/${only.classpath}" into a String bean. The unified one takes
 * its configuration name from its constructor, or from JNDI when the constructor is given an empty
 * string. It lower-cases the name, publishes it as CommonUtility's environment, and lets a file in
 * the given directory override the classpath one. The environment-based one takes the name from
 * CommonUtility. Every test starts with an empty JNDI context and clears the environment
 * afterwards.
 */
package at.gv.bmf.basis.common.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import at.gv.bmf.basis.common.util.CommonUtility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.NamingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * UnifiedPropertyPlaceholderConfigurer and EnvironmentBasedPropertyPlaceholderConfigurer, both
 * reading config/config_junit.properties from the test classpath.
 */
@SuppressWarnings("deprecation")
class PropertyPlaceholderConfigurerTest {

	private SimpleNamingContextBuilder jndi;

	@BeforeEach
	void emptyJndi() throws NamingException {
		jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
	}

	@AfterEach
	void resetEnvironment() {
		CommonUtility.setEnvironment(null);
	}

	/**
	 * The arguments become the configurer's constructor arguments. Using two placeholders shows
	 * both the file-system value and a key found only on the classpath.
	 */
	private static String resolve(Class<? extends BeanFactoryPostProcessor> configurer, Object... arguments) {
		try (GenericApplicationContext context = new GenericApplicationContext()) {
			context.registerBean("configurer", configurer, arguments);
			context.registerBean("greeting", String.class, "${greeting}/${only.classpath}");
			context.refresh();
			return context.getBean("greeting", String.class);
		}
	}

	@Test
	void unifiedLoadsConfigurationFromJndiWithFileSystemWinning(@TempDir Path configDir) throws IOException {
		jndi.bind(UnifiedPropertyPlaceholderConfigurer.JNDI_NAME_CONFIGURATION, "JUNIT");
		// The file in the temp directory defines only greeting, so only.classpath still comes from
		// the classpath file, giving "hello-file/yes".
		Files.write(configDir.resolve("config_junit.properties"), "greeting=hello-file\n".getBytes(StandardCharsets.UTF_8));

		// An empty configuration name falls back to JNDI. "JUNIT" becomes "junit", which is then
		// published as the environment.
		assertEquals("hello-file/yes", resolve(UnifiedPropertyPlaceholderConfigurer.class, "", "config", configDir.toString()));
		assertEquals("junit", CommonUtility.getEnvironment());
	}

	@Test
	void unifiedTakesGivenConfigurationBeforeJndi() {
		// This JNDI value is ignored, because the constructor is given a configuration name.
		jndi.bind(UnifiedPropertyPlaceholderConfigurer.JNDI_NAME_CONFIGURATION, "prod");

		UnifiedPropertyPlaceholderConfigurer configurer = new UnifiedPropertyPlaceholderConfigurer("JUnit", "config", "nowhere");

		assertEquals("junit", configurer.getConfiguration());
		// The directory "nowhere" has no file, so both values come from the classpath.
		assertEquals("hello-classpath/yes", resolve(UnifiedPropertyPlaceholderConfigurer.class, "JUnit", "config", "nowhere"));
	}

	@Test
	void unifiedFailsWithoutConfigurationAndRefusesLocations() {
		// A null name with nothing bound in JNDI makes the constructor throw.
		assertThrows(RuntimeException.class, () -> new UnifiedPropertyPlaceholderConfigurer(null, "config", "nowhere"));

		UnifiedPropertyPlaceholderConfigurer configurer = new UnifiedPropertyPlaceholderConfigurer("junit", "config", "nowhere");
		// The locations are derived from the configuration name, and setting them by hand is
		// refused.
		assertThrows(UnsupportedOperationException.class, () -> configurer.setLocation(new ClassPathResource("x")));
		assertThrows(UnsupportedOperationException.class, () -> configurer.setLocations(new ClassPathResource("x")));
	}

	@Test
	void environmentBasedLoadsFileOfApplSystem() {
		// The environment "JUNIT" selects config/config_junit.properties under the given prefix.
		CommonUtility.setEnvironment("JUNIT");

		assertEquals("hello-classpath/yes", resolve(EnvironmentBasedPropertyPlaceholderConfigurer.class, "config/"));
	}

	@Test
	void environmentBasedFailsWithoutApplSystem() {
		// When CommonUtility has no environment set, construction fails.
		assertThrows(RuntimeException.class, () -> new EnvironmentBasedPropertyPlaceholderConfigurer("config/"));
	}
}

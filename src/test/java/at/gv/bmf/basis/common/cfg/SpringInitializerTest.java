/*
 * Runs four startup helpers in real GenericApplicationContexts.
 * SpringEnvironmentProfileInitializer adds active profiles, DisplayNameInitializer publishes the
 * context's display name, MavenLibraryVersionInfo reads versions for the listed group:artifact
 * coordinates, and DumpPropertiesBean logs system properties. CommonUtility holds the environment
 * and display name statically, so both are reset after each test.
 */
package at.gv.bmf.basis.common.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.gv.bmf.basis.common.LogCapture;
import at.gv.bmf.basis.common.util.CommonUtility;
import at.gv.bmf.basis.common.util.DumpPropertiesBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

/**
 * SpringEnvironmentProfileInitializer, DisplayNameInitializer, MavenLibraryVersionInfo and
 * DumpPropertiesBean in a Spring context.
 */
@SuppressWarnings("deprecation")
class SpringInitializerTest {

	@AfterEach
	void resetCommonUtility() {
		CommonUtility.setEnvironment(null);
		CommonUtility.setDisplayName(null);
	}

	/**
	 * The profile "vorher" is set first to show that the initializer adds profiles instead of
	 * replacing them.
	 */
	private static HashSet<String> activeProfilesAfterInitializer() {
		try (GenericApplicationContext context = new GenericApplicationContext()) {
			context.getEnvironment().setActiveProfiles("vorher");
			new SpringEnvironmentProfileInitializer().initialize(context);
			return new HashSet<>(Arrays.asList(context.getEnvironment().getActiveProfiles()));
		}
	}

	@Test
	void profilesFromJndiEnvironmentAndExtraEntry() throws NamingException {
		SimpleNamingContextBuilder jndi = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		jndi.bind("java:comp/env/at.gv.bmf.efsz.CONFIGURATION", "abnahme");
		// The empty entry between the two commas is skipped. The configuration value "abnahme" is
		// added as a profile as well.
		jndi.bind("java:comp/env/at.gv.bmf.efsz.spring.ACTIVE_PROFILES", "mock,,batch");

		assertEquals(new HashSet<>(Arrays.asList("vorher", "abnahme", "mock", "batch")), activeProfilesAfterInitializer());
	}

	@Test
	void profileFromFallbackEnvironmentWithoutJndi() throws NamingException {
		// With nothing bound in JNDI, the profile comes from CommonUtility's environment,
		// lower-cased from "JUNIT" to "junit".
		SimpleNamingContextBuilder.emptyActivatedContextBuilder();
		CommonUtility.setEnvironment("JUNIT");

		assertEquals(new HashSet<>(Arrays.asList("vorher", "junit")), activeProfilesAfterInitializer());
	}

	@Test
	void displayNamePublishedOnRefresh() {
		try (GenericApplicationContext context = new GenericApplicationContext()) {
			context.setDisplayName("Meine Anwendung");
			// The display name reaches CommonUtility once the context refreshes.
			context.registerBean(DisplayNameInitializer.class);
			context.refresh();

			assertEquals("Meine Anwendung", CommonUtility.getDisplayName());
		}
	}

	@Test
	void libraryVersionsFromMavenMetadata() {
		try (GenericApplicationContext context = new GenericApplicationContext()) {
			// A coordinate with no metadata on the classpath is left out of the result rather than
			// being mapped to null.
			context.registerBean(MavenLibraryVersionInfo.class, bd -> bd.getPropertyValues().add("projectsToScan",
					Arrays.asList("at.gv.bmf.basis.test:sample-lib", "at.gv.bmf.basis.test:missing-lib")));
			context.refresh();
			Map<String, String> versions = context.getBean(MavenLibraryVersionInfo.class).getVersionForProject();

			assertEquals(Collections.singletonMap("at.gv.bmf.basis.test:sample-lib", "1.2.3"), versions);
		}
	}

	@Test
	void systemPropertiesLoggedAtStart() {
		// The property is set before the context starts, because the bean logs during refresh. It
		// is cleared in finally so it cannot reach other tests.
		System.setProperty("basis.dump.test", "sichtbar");
		// The capture opens before the context and closes after it, so it catches whatever the
		// bean logs at refresh.
		try (LogCapture log = new LogCapture(DumpPropertiesBean.class.getName(), Level.DEBUG);
				GenericApplicationContext context = new GenericApplicationContext()) {
			context.registerBean(DumpPropertiesBean.class);
			context.refresh();

			// The expected line follows LogCapture's "%p %m%n" form. The captured text is passed
			// as the failure message.
			assertTrue(log.text().contains("DEBUG property 'basis.dump.test'=sichtbar"), log.text());
		} finally {
			System.clearProperty("basis.dump.test");
		}
	}
}

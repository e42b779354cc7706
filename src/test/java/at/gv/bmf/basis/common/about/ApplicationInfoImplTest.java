/*
 * Checks that ApplicationInfoImpl reports the environment held in CommonUtility, the host name,
 * the deployment time bound in JNDI under DEFAULT_INSTALL_TIME_JNDI_NAME, and a version set as a
 * bean property. Each test activates a fresh, empty JNDI context.
 */
package at.gv.bmf.basis.common.about;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import at.gv.bmf.basis.common.util.CommonUtility;

import javax.naming.NamingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

@SuppressWarnings("deprecation")
class ApplicationInfoImplTest {

	@AfterEach
	void resetEnvironment() {
		// The environment is held statically in CommonUtility, so it is cleared here to keep it
		// from leaking into other tests.
		CommonUtility.setEnvironment(null);
	}

	@Test
	void describesRunningApplication() throws NamingException {
		// An empty activated builder replaces any JNDI bindings left by earlier tests, so this
		// binding is the only one visible.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder()
				.bind(ApplicationInfoImpl.DEFAULT_INSTALL_TIME_JNDI_NAME, "2026-12-01 10:00");
		CommonUtility.setEnvironment("abnahme");

		try (GenericApplicationContext context = new GenericApplicationContext()) {
			context.registerBean(ApplicationInfoImpl.class, bd -> bd.getPropertyValues().add("version", "1.0"));
			context.refresh();
			ApplicationInfo info = context.getBean(ApplicationInfo.class);

			assertEquals("abnahme", info.getEnvironment());
			assertEquals(CommonUtility.getHostName(), info.getHost());
			assertEquals("2026-12-01 10:00", info.getDeploymentTime());
			assertEquals("1.0", info.getVersion());
		}
	}

	@Test
	void deploymentTimeStaysNullWithoutBinding() throws NamingException {
		// No install-time binding is made here. The test shows that getDeploymentTime then gives
		// null instead of throwing.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder();

		assertNull(new ApplicationInfoImpl().getDeploymentTime());
	}
}

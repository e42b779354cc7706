/*
 * Boots ConfigurationServerConfigurer from an XML bean definition and reads the value that
 * ${greeting} resolves to. A loopback HTTP server serves files from an in-memory map and records
 * every request it gets. The tests cover a local classpath file, a remote file, which of the two
 * wins, basic authentication, and retries when the remote file is missing or empty. Each call to
 * greeting builds and closes its own context, so one test can compare several configurations.
 */
package at.gv.bmf.basis.common.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.gv.bmf.basis.common.util.CommonUtility;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

class ConfigurationServerConfigurerTest {

	/**
	 * %s takes the configurer's property elements. The String bean "greeting" makes the
	 * placeholder resolve as the context starts.
	 */
	private static final String CONTEXT = "<beans xmlns='http://www.springframework.org/schema/beans'"
			+ " xmlns:context='http://www.springframework.org/schema/context'"
			+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='"
			+ "http://www.springframework.org/schema/beans https://www.springframework.org/schema/beans/spring-beans.xsd "
			+ "http://www.springframework.org/schema/context https://www.springframework.org/schema/context/spring-context.xsd'>"
			+ "<context:annotation-config/>"
			+ "<bean class='at.gv.bmf.basis.common.cfg.ConfigurationServerConfigurer'>%s</bean>"
			+ "<bean id='greeting' class='java.lang.String'><constructor-arg value='${greeting}'/></bean>"
			+ "</beans>";

	/**
	 * The spaces around the path are deliberate: the local file still loads, so the path is
	 * trimmed. Per the first test, this file defines greeting as hello-local.
	 */
	private static final String LOCAL = "<property name='localResourcePaths'><list><value> cfg/Local.properties </value></list></property>";

	private HttpServer server;

	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	private volatile String requiredAuthorization;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which remote() then reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String path = exchange.getRequestURI().getPath();
			// Each request is recorded as "METHOD path authorization". With no Authorization
			// header, the last part is the text "null".
			requests.add(exchange.getRequestMethod() + " " + path + " " + authorization);
			byte[] body = files.get(path);
			// A configured authorization that does not match gives 401. Otherwise a missing file
			// gives 404, and any other request gives 200.
			int status = requiredAuthorization != null && !requiredAuthorization.equals(authorization) ? 401
					: body == null ? 404 : 200;
			// A length of -1 sends no body, which is what happens for errors, for HEAD requests
			// and for empty files. So an empty file comes back as 200 with no body.
			if (status != 200 || body.length == 0 || "HEAD".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(status, -1);
			} else {
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		files.put("/app/master/app.properties", "greeting=hello-remote\n".getBytes(StandardCharsets.UTF_8));
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
		CommonUtility.setEnvironment(null);
	}

	/**
	 * The label "Master" and the file name "App.properties" end up in the request path
	 * /app/master/app.properties, so both are lower-cased.
	 */
	private String remote(String more) {
		return String.format("<property name='configurationServerUrl' value='http://127.0.0.1:%d/app'/>"
				+ "<property name='label' value='Master'/>"
				+ "<property name='remoteResourcePaths'><list><value>App.properties</value></list></property>%s",
				server.getAddress().getPort(), more);
	}

	private static String greeting(String configurerProperties) {
		try (GenericXmlApplicationContext context = new GenericXmlApplicationContext()) {
			context.load(new ByteArrayResource(String.format(CONTEXT, configurerProperties).getBytes(StandardCharsets.UTF_8)));
			context.refresh();
			return context.getBean("greeting", String.class);
		}
	}

	@Test
	void localClasspathFileIsLoadedAndApplSystemPublished() {
		assertEquals("hello-local", greeting(LOCAL));
		// Loading also publishes an environment of "lokal" in CommonUtility.
		assertEquals("lokal", CommonUtility.getEnvironment());
	}

	@Test
	void remoteFileUnderLowerCasedLabelPathIsOverriddenByLocalByDefault() {
		assertEquals("hello-remote", greeting(remote("")));
		assertTrue(requests.contains("GET /app/master/app.properties null"));
		// When both files are loaded, the local value wins by default. Setting loadLocalFirst to
		// true reverses this, so the remote value wins.
		assertEquals("hello-local", greeting(remote(LOCAL)));
		assertEquals("hello-remote", greeting(remote(LOCAL + "<property name='loadLocalFirst' value='true'/>")));
	}

	@Test
	void basicAuthReachesServer() {
		// The server refuses any request that does not carry exactly this Basic header, built from
		// the configured user and password.
		requiredAuthorization = "Basic " + Base64.getEncoder().encodeToString("kasse:geheim".getBytes(StandardCharsets.UTF_8));

		assertEquals("hello-remote", greeting(remote("<property name='basicAuthUser' value='kasse'/>"
				+ "<property name='basicAuthPassword' value='geheim'/>")));
		assertTrue(requests.contains("GET /app/master/app.properties " + requiredAuthorization));
	}

	@Test
	void missingOrEmptyRemoteFileIsRetriedThenLocalAlone() {
		// With maxRetries at 2, there is one attempt plus two retries, so 3 requests. The small
		// backoffTime keeps the test fast.
		String retries = "<property name='maxRetries' value='2'/><property name='backoffTime' value='10'/>" + LOCAL;
		files.clear();
		// With no files, every request gets 404. After the retries the local value alone is used.
		assertEquals("hello-local", greeting(remote(retries)));
		assertEquals(3, requests.size());

		requests.clear();
		files.put("/app/master/app.properties", new byte[0]);
		// An empty remote file also counts as a failure and is retried the same way.
		assertEquals("hello-local", greeting(remote(retries)));
		assertEquals(3, requests.size());
	}
}

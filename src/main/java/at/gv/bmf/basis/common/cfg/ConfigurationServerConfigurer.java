package at.gv.bmf.basis.common.cfg;

import at.gv.bmf.basis.common.util.CommonUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.ConfigurablePropertyResolver;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.util.ResourceUtils;

/**
 * A PropertySourcesPlaceholderConfigurer which reads additional configuration parameters
 * from a remote location.
 *
 *  <p>This class differs from Spring's PropertySourcesPlaceholderConfigurer
   insoweit dass zusaetzliche Ressourcen von einem Remote Pfad (z.B. einer URL auf einen Spring Config Server)
   zusaezlich zum lokalen Pfad (classpath) nachgeladen werden koennen.

 *  <p>If a configured location does not contain a specified property value,
 * the original definition value in the Spring XML file will be finally used
 */
public class ConfigurationServerConfigurer extends PropertySourcesPlaceholderConfigurer implements InitializingBean {
    /** Property name of the environment variable: <code>{@value}</code> */
    public final static String PROPERTY_NAME_APPL_SYSTEM = "appl.system";
    
    /** Log. */
    private static final Log LOG = LogFactory.getLog(ConfigurationServerConfigurer.class.getCanonicalName());

    /** Base URL to the Spring Cloud Configuration Server. */
    private String configurationServerUrl = null;

    /** Local paths for loading property files relative to the "root" folder on the classpath. */
    private List<String> localResourcePaths = null;

    /** Remote paths for loading property files relative to the configuration server. */
    private List<String> remoteResourcePaths = null;

    /** Basic Authentication Username if used */
    private String basicAuthUser = null;

    /** Basic Authentication Password if used */
    private String basicAuthPassword = null;

    /** Flag for adapting paths for enabling loading of resources in a case in-senstive manner. */
    private boolean adaptCase = true;

    /** Flag if the resources need to be loaded local first, then remote, or vice-versa. Default is the latter. */
    private boolean loadLocalFirst = false;

    /** Label or Branch to load remote resources from. Only used at the Spring Configuration Server. */
    private String label = null;

    /** Backoff time between possible retries. */
    private int backoffTime = 30 * 1000;

    /** Number of Retries to connect to the config server. */
    private int maxRetries = 6;

    /**
     * Executes the different sources for property placeholders
     */
    @PostConstruct
    public void init() {
        // 'Sammelbecken' der verwendeten Resourcen
        List<Resource> resourceList = new ArrayList<>();

        // local first?
        if (this.loadLocalFirst) {
            resourceList.addAll(getLocalResources());
            resourceList.addAll(getRemoteResources());
        } else {
            resourceList.addAll(getRemoteResources());
            resourceList.addAll(getLocalResources());
        }

        // Later locations override keys from earlier ones. With the default order (remote first),
        // local files win. With loadLocalFirst, remote values win. A path found on neither side
        // adds nothing.
        this.setLocations(resourceList.toArray(new Resource[]{}));
    }

    /**
     * Spring creates this post-processor before any @PostConstruct is processed, so init runs
     * from here.
     */
    @Override
    public void afterPropertiesSet() {
        init();
    }

    /**
     * Loads all remote resources from the configService.
     * @return a list of Spring Resource objects
     */
    private List<Resource> getRemoteResources() {
        // sammelbecken fuer die Resources
        List<Resource> resourceList = new ArrayList<>();

        // falls es remote paths zum laden gibt (sollte eher immer ja sein!)
        if (this.remoteResourcePaths != null && this.remoteResourcePaths.size() > 0) {

            LOG.info("Reading " + (this.remoteResourcePaths == null ? "0" : this.remoteResourcePaths.size())
                    + " remote resource files, using configuration server URL: " + this.configurationServerUrl);

            // Paths are trimmed, and lowercased when adaptCase is set, before they go into the
            // server URL. The server must serve them in that form.
            for (String resourcePath : this.remoteResourcePaths) {
                // Case adaption - immer Kleinschreibung falls gewuenscht
                final String path = this.adaptCase ? resourcePath.toLowerCase().trim() : resourcePath.trim();

                // Null when no server URL is configured or every attempt failed. A missing remote
                // file is only logged and never stops startup.
                Resource remoteResource = loadRemoteResources(path);
                if (remoteResource != null && remoteResource.exists()) {
                    resourceList.add(remoteResource);
                } else {
                    LOG.warn(String.format("Remote resource %s cannot be found!", path));
                }
            }
        }
        return resourceList;
    }

    /**
     * Loads all local resources.
     * @return a list of Spring Resource objects
     */
    private List<Resource> getLocalResources() {
        // sammelbecken fuer die Resources
        List<Resource> resourceList = new ArrayList<>();

        // falls es lokale paths zum laden gibt
        if (this.localResourcePaths != null && this.localResourcePaths.size() > 0) {
            LOG.info("Reading " + (this.localResourcePaths == null ? "0" : this.localResourcePaths.size())
                    + " local resource files");

            // lokale locations pruefen
            for (String resourcePath : this.localResourcePaths) {
                // Case adaption falls gewuenscht
                final String path = this.adaptCase ? resourcePath.toLowerCase().trim() : resourcePath.trim();

                // A missing classpath file gives null and is only logged, so startup continues
                // without it.
                Resource resource = loadLocalResource(path);
                if (resource != null && resource.exists()) {
                    resourceList.add(resource);
                } else {
                    LOG.warn(String.format("Local resource %s cannot be found!", path));
                }
            }
        }

        return resourceList;
    }

    /**
     * Loads the specified local resource from the classpath.
     * @param resourcePath The path to the local resource (relative to the classpath).
     * @return a Spring Resource object
     */
    protected Resource loadLocalResource(String resourcePath) {
        LOG.info(String.format("Looking for local config resource: %s", resourcePath));

        // Spring ClassPathResource verwenden...
        Resource localResource = new ClassPathResource(resourcePath);

        return localResource.exists() ? localResource : null;
    }

    /**
     * Loads the specified resource from a remote configuration server service.
     * @param resourceName The name of the configuration file to load.
     * @return a Spring Resource object or null in case of errors or unavailability of the remote server
     */
    protected Resource loadRemoteResources(final String resourceName) {
        // Cloud paths sollen absolte URLs auf einen Spring Cloud Config Server sein
        if (this.configurationServerUrl != null && !"".equals(this.configurationServerUrl.trim())) {
            // create URL - handle path separators
            final String resource =
                    String.format("%s%s%s", this.configurationServerUrl,
                            this.configurationServerUrl.endsWith("/") ? "" : "/",
                            getConfigurationServerResourcePath(resourceName));

            LOG.info(String.format("Looking for remote config resource: %s", resource));
            Resource remoteResource = null;
            // und ein UrlResource als Resoucen laden
            try {
                // There are up to maxRetries + 1 attempts, and the loop stops as soon as a
                // resource comes back. With the defaults that is 7 attempts and 6 pauses of 30 s,
                // so an unreachable server holds up startup for at least three minutes.
                int currentRetries = 0;
                do {
                    try {
                        // The first attempt runs at once; every later one first sleeps backoffTime
                        // ms.
                        if (currentRetries != 0) {
                            // Delay before the next try
                            Thread.sleep(this.backoffTime);
                            LOG.info(String.format("Retrying connection to %s... (%d/%d)",
                                    resource, currentRetries, this.maxRetries));
                        }
                        remoteResource = connectToUrl(resource);
                    } catch (final RuntimeException e) {
                        // Runtime failures are retried without output; only the last attempt
                        // prints its stack trace.
                        if (currentRetries >= this.maxRetries) {
                            if (LOG.isErrorEnabled()) {
                                e.printStackTrace();
                            }
                        }
                    }
                } while (currentRetries++ < this.maxRetries && remoteResource == null);
            } catch (final MalformedURLException | InterruptedException e) {
                // A malformed URL or an interrupted sleep ends all remaining attempts.
                // remoteResource is still null at that point, so the method returns null.
                if (LOG.isErrorEnabled()) {
                    e.printStackTrace();
                }
            }

            return remoteResource;
        } else {
            // no url to config server?
            return null;
        }
    }

    /**
     * Checks if a connection can be established to the given URL object.
     * @param resource The url to connect to.
     * @return With a given configUrl it returns a Resource from the config server.
     * @throws MalformedURLException In case of invalid URLs
     * @throws RuntimeException Definitely no properties found!
     */
    protected Resource connectToUrl(String resource) throws MalformedURLException, RuntimeException {
        URL configUrl = new URL(resource);
        // This probe runs before any Resource is built. An empty body or an HTTP error status
        // becomes a RuntimeException, which the retry loop counts as a failed attempt.
        evaluateContent(configUrl); // Runtime-exception if the content is empty

        // Basic Authentication if needed
        UrlResource urlResource;
        // Basic auth is used only when user and password are both non-null and non-blank;
        // "".contains(x) is true only for an empty x. Otherwise a plain UrlResource is used.
        if (this.basicAuthUser != null && this.basicAuthPassword != null
                && !"".contains(this.basicAuthUser.trim()) && !"".contains(this.basicAuthPassword.trim())) {
            urlResource = new BasicAuthUrlResource(configUrl, this.basicAuthUser, this.basicAuthPassword);
        } else {
            urlResource = new UrlResource(configUrl);
        }

        // Throwing here, rather than returning, keeps the retry loop going for a resource that
        // does not exist.
        if (!urlResource.exists()) {
            throw new RuntimeException(String.format("Remote resource %s cannot be found", resource));
        }

        return urlResource;
    }

    /**
     * Returns the resource path for the configuration server
     * depending on configuration.
     *
     * This method is overwriteable for providing custom paths.
     *
     * @param resourceName The resource name (with path) to adapt.
     * @return The correctly adapted resource path for the selected configuration server
     */
    protected String getConfigurationServerResourcePath(String resourceName) {
        // A blank label is ignored. With label "Master", resource "app.properties" becomes
        // "master/app.properties". The caller adds a "/" after the server URL only if the URL does
        // not already end with one.
        if (this.label != null && !"".equals(this.label.trim())) {
            return String.format("%s/%s", this.label.toLowerCase(Locale.ROOT), resourceName);
        }
        return resourceName;
    }

    /**
     * Tests if the HTTP response body is empty or the response code signals an error.
     * @param configUrl The original config URL.
     */
    private void evaluateContent(URL configUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) configUrl.openConnection();
            addBasicAuth(connection);
            // Only a Content-Length of exactly 0 counts as empty. An unknown length (-1, e.g. a
            // chunked response) passes this check.
            if (connection.getContentLength() == 0) {
                throw new RuntimeException("No properties found via " + configUrl.getPath());
            }
            // Any status of 400 or higher counts as a failed attempt.
            if (connection.getResponseCode() >= 400) {
                throw new RuntimeException("No properties found via " + configUrl.getPath() + ": HTTP " + connection.getResponseCode());
            }
        } catch (IOException e) {
            // I/O errors during the probe are only logged, not thrown, so the attempt goes on to
            // the UrlResource checks.
            LOG.error("Error while checking content length of " + configUrl.getPath() + ": " + e.getMessage());
        } finally {
            // The probe reads no body, so its connection is closed here.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets the basic authentication header when user and password are given, so that a server
     * which checks them answers the probe, the existence check and the download alike.
     * @param connection The connection to the configuration server.
     */
    private void addBasicAuth(URLConnection connection) {
        if (this.basicAuthUser != null && this.basicAuthPassword != null
                && !"".contains(this.basicAuthUser.trim()) && !"".contains(this.basicAuthPassword.trim())) {
            String authString = Base64.getEncoder().encodeToString(String.format("%s:%s", this.basicAuthUser, this.basicAuthPassword).getBytes(StandardCharsets.UTF_8));
            connection.setRequestProperty("Authorization", "Basic " + authString);
        }
    }

    /** Set the environment variable "appl.system".
     * @param beanFactoryToProcess
     * @param configurablePropertyResolver
     * @throws BeansException
     */
    @Override
    protected void processProperties(final ConfigurableListableBeanFactory beanFactoryToProcess,
                                     final ConfigurablePropertyResolver configurablePropertyResolver) throws BeansException {
        // The superclass runs first, so appl.system resolves against the loaded locations. If the
        // property is not defined, null is passed on.
        super.processProperties(beanFactoryToProcess, configurablePropertyResolver);
        final String applSystemValue = configurablePropertyResolver.getProperty(PROPERTY_NAME_APPL_SYSTEM);
        CommonUtility.setEnvironment(applSystemValue);
    }

    /**
     * Setter method for the backoffTime.
     * @param backoffTime the time in ms to wait until the next try
     */
    public void setBackoffTime(int backoffTime) {
        // Milliseconds; the default is 30000. Zero means retries follow each other without a
        // pause.
        this.backoffTime = backoffTime;
    }

    /**
     * Setter method for amount of retries until giving up suspense.
     * @param maxRetries the desired amount of retries until giving up suspense.
     */
    public void setMaxRetries(int maxRetries) {
        // Counts retries after the first attempt. Zero or a negative value means a single attempt.
        this.maxRetries = maxRetries;
    }

    /**
     * Setter method for Basic Authentication User.
     * @param basicAuthUser The user part for basic authentication.
     */
    public void setBasicAuthUser(String basicAuthUser) {
        this.basicAuthUser = basicAuthUser;
    }

    /**
     * Setter method for Basic Authentication Password.
     * @param basicAuthPassword The PW for basic authentication.
     */
    public void setBasicAuthPassword(String basicAuthPassword) {
        this.basicAuthPassword = basicAuthPassword;
    }

    /**
     * Setter method for adapting paths for enabling loading of resources in a case in-senstive manner.
     * @param adaptCase Flag for adapting paths, typically converting to lowercase.
     */
    public void setAdaptCase(boolean adaptCase) {
        this.adaptCase = adaptCase;
    }

    /**
     * The local (relative to the classpath) resource paths
     * where to find the configurations.
     * @param localResourcePaths the local paths.
     */
    public void setLocalResourcePaths(List<String> localResourcePaths) {
        this.localResourcePaths = localResourcePaths;
    }

    /**
     * The remote paths to retrieve from a given configuration server.
     * @param remoteResourcePaths a list of remote resource paths to fetch
     */
    public void setRemoteResourcePaths(List<String> remoteResourcePaths) {
        this.remoteResourcePaths = remoteResourcePaths;
    }

    /**
     * The label for the remote resources. May also be seen as prefix
     * to the remote paths being fetched. This ist the label or branch
     * of a configuration server.
     * @param label the label or branch of a configuration server.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the configuration server to be used for fetching remote config files.
     * @param configurationServerUrl the URL from where to load the config
     */
    public void setConfigurationServerUrl(String configurationServerUrl) {
        this.configurationServerUrl = configurationServerUrl;
    }

    /**
     * Sets the order how the different config resources are loaded
     * @param loadLocalFirst true if local resources are loaded before the remote ones
     */
    public void setLoadLocalFirst(boolean loadLocalFirst) {
        this.loadLocalFirst = loadLocalFirst;
    }


    /**
     * Extension of Springs UrlResource which allows to use basic auth
     * with spring-cloud-config
     */
    private class BasicAuthUrlResource extends UrlResource {
        private final String user;
        private final String password;
        public BasicAuthUrlResource(URL url, String user, String password) {
            super(url);
            this.user = user;
            this.password = password;
        }
        @Override
        public InputStream getInputStream() throws IOException {
            URLConnection con = getURL().openConnection();
            // The Authorization header is set on every stream this resource opens. It carries
            // "user:password" encoded as UTF-8 and then Base64, the form HTTP Basic expects.
            addBasicAuth(con);
            ResourceUtils.useCachesIfNecessary(con);
            // If opening the stream fails, the HTTP connection is disconnected before the
            // exception is rethrown, so none is left open for a stream that was never returned.
            try {
                return con.getInputStream();
            }
            catch (IOException ex) {
                // Close the HTTP connection (if applicable).
                if (con instanceof HttpURLConnection) {
                    ((HttpURLConnection) con).disconnect();
                }
                throw ex;
            }
        }
        /** The existence check (HEAD) needs the header as well. */
        @Override
        protected void customizeConnection(HttpURLConnection con) throws IOException {
            super.customizeConnection(con);
            addBasicAuth(con);
        }
    }
}

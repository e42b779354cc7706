package at.gv.bmf.basis.common.cfg;

import at.gv.bmf.basis.common.util.CommonUtility;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 
 * A property configurer that sets up the configuration according to
 * environment.
 * Can either take the configuration via method parameter or JNDI, or fall
 * back to configuration "entw" when running on windows.
 * 
 */
public class UnifiedPropertyPlaceholderConfigurer
        extends PropertyPlaceholderConfigurer {

  private static final Log LOG =
      LogFactory.getLog(UnifiedPropertyPlaceholderConfigurer.class);
  
  /**
   * Key looked up in the merged properties after placeholders are resolved. Its value, or null if
   * it is absent, is passed to CommonUtility.setEnvironment.
   */
  public static final String PROPERTY_NAME_APPL_SYSTEM = "appl.system";
  
  public static final String JNDI_NAME_CONFIGURATION =
      "java:comp/env/at.gv.bmf.efsz.CONFIGURATION";
  
  private String jndiNameConfiguration =
      JNDI_NAME_CONFIGURATION;
  
  private String configuration = null;
  
  private String resourcePrefix = null;
  
  private String configDirPrefix = null;
  
  /**
   * constructs the object, uses default JNDI name for configuration lookup
   * @param configuration tentative configuration name to use, if it is not
   * empty, no JNDI lookup will be done
   * @param resourcePrefix folder prefix for classpath resources
   *                       - e.g. "config" for accessing config files inside
   *                       folder "config" on classpath
   * @param configDirPrefix folder prefix in local file system from which
   *                        fallback configs should be loaded 
   */
  public UnifiedPropertyPlaceholderConfigurer(String configuration,
                                              String resourcePrefix,
                                              String configDirPrefix) {
    this (configuration,
          resourcePrefix,
          configDirPrefix,
          JNDI_NAME_CONFIGURATION);
  }
  
  /**
   * constructs the object
   * @param configuration tentative configuration name to use, if it is not
   * empty, no JNDI lookup will be done
   * @param resourcePrefix folder prefix for classpath resources
   *                       - e.g. "config" for accessing config files inside
   *                       folder "config" on classpath
   * @param configDirPrefix folder prefix in local file system from which
   *                        fallback configs should be loaded 
   * @param jndiNameConfiguration JNDI name to look for 
   */
  public UnifiedPropertyPlaceholderConfigurer(String configuration,
                                              String resourcePrefix,
                                              String configDirPrefix,
                                              String jndiNameConfiguration) {
    // Order matters. The JNDI name must be set before setConfiguration, which reads it through
    // getJndiNameConfiguration when no configuration is given. setupConfiguration runs last
    // because it builds file names from the configuration and both prefixes.
    this.jndiNameConfiguration = jndiNameConfiguration;
    setConfiguration(configuration);
    setResourcePrefix(resourcePrefix);
    setConfigDirPrefix(configDirPrefix);
    setupConfiguration();
  }

  private void setConfiguration(String configuration) {
    // A non-empty argument wins. JNDI is only consulted for null or "".
    if (!StringUtils.isEmpty(configuration)) {
      this.configuration = configuration.toLowerCase();
    } else {
      try {
        InitialContext ic = new InitialContext();
        this.configuration = (String) ic.lookup(getJndiNameConfiguration());
      } catch (NamingException e) {
        if (LOG.isInfoEnabled()) {
          LOG.info("JNDI lookup for configuration failed, using fallback");
        }
        // If the os.name property is missing, it is treated as non-Windows, so the lookup failure
        // still aborts construction.
        String os = StringUtils.defaultString(System.getProperty("os.name"), "");
        os = os.toLowerCase();
        // if not running on windows, just rethrow
        if (!os.startsWith("windows")) {
          throw new RuntimeException("couldn't detect environment", e);
        } else {
          if (LOG.isWarnEnabled()) {
            LOG.warn("configuration is not set and we are running on windows, assuming 'entw'!");
          }
          // The "entw" fallback applies only on Windows and only after a failed JNDI lookup.
          this.configuration = "entw";
        }
      }
    }
    // Lower-cases the JNDI value as well, so "ENTW" and "entw" name the same file.
    this.configuration = this.configuration.toLowerCase();
    if (LOG.isInfoEnabled()) {
      LOG.info(String.format("using configuration: %s", this.configuration));
    }
  }

  private void setConfigDirPrefix(String configDirPrefix) {
    this.configDirPrefix = configDirPrefix;
  }

  private void setResourcePrefix(String resourcePrefix) {
    this.resourcePrefix = resourcePrefix;
  }

  private void setupConfiguration() {
    final List<Resource> resources = new LinkedList<Resource>();
    
    // For example, configuration "entw" with resource prefix "config" gives the classpath resource
    // "config/config_entw.properties".
    final String cfgName = createConfigName(configuration);
    // try with embedded resources
    String resourceName = String.format("%s/%s",
                                        resourcePrefix, cfgName);
    if (LOG.isInfoEnabled()) {
      LOG.info(String.format("expected embedded config resource: %s", resourceName));      
    }
    // The classpath resource is added before the file system one. Spring loads locations in order
    // and later files override earlier keys, so file system values win.
    addExistingResource(resources, new ClassPathResource(resourceName));
    resourceName = String.format("%s/%s",
                                 configDirPrefix, cfgName);
    if (LOG.isInfoEnabled()) {
      LOG.info(String.format("expected file system config resource: %s", resourceName));
    }
    addExistingResource(resources, new FileSystemResource(resourceName));
    // An empty list is still passed on. Construction continues with no locations and only a
    // warning.
    if (resources.isEmpty() && LOG.isWarnEnabled()) {
      LOG.warn("no configuration resources could be found!");
    }
    // Calls super directly because the overrides below reject every external attempt to set
    // locations.
    super.setLocations(resources.toArray(new Resource[] {}));
  }

  /**
   * adds a res to the resources if it exists, if not, does not do anything
   * @param resources the resources to be added to if res exists
   * @param res the resource to check
   */
  private void addExistingResource(final List<Resource> resources,
                                   Resource res) {
    if (res.exists()) {
      resources.add(res);
      // A failure to resolve the URI only affects logging. The resource stays in the list.
      try {
        if (LOG.isInfoEnabled()) {
          LOG.info(String.format("added config resource: %s", res.getURI()));
        }
      } catch (IOException e) {
        if (LOG.isErrorEnabled()) {
          LOG.error("could not get URI from resource", e);
        }
      }
    } else {
      if (LOG.isInfoEnabled()) {
        LOG.info("specified resource does not exist");
      }        
    }
  }
  
  @Override
  protected void processProperties(ConfigurableListableBeanFactory beanFactoryToProcess,
                                   Properties props) throws BeansException {
    // Placeholders are resolved first, then the environment value is published.
    super.processProperties(beanFactoryToProcess, props);
    CommonUtility.setEnvironment(props.getProperty(PROPERTY_NAME_APPL_SYSTEM));
  }
  
  /**
   * Locations are fixed in the constructor from the configuration. Setting them later always
   * throws UnsupportedOperationException.
   */
  @Override
  public void setLocation(Resource location) {
    throwUnsupported();
  }
  
  @Override
  public void setLocations(Resource... locations) {
    throwUnsupported();
  }
  
  public String getConfiguration() {
    return configuration;
  }

  private void throwUnsupported() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  private String createConfigName(final String configuration) {
    return String.format("config_%s.properties", configuration); 
  }
  
  public String getJndiNameConfiguration() {
    return jndiNameConfiguration;
  }
}

package at.gv.bmf.basis.common.cfg;

import at.gv.bmf.basis.common.util.CommonUtility;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * PropertyPlaceholderConfigurer, der abhaengig vom Environment die Properties Datei
 * <i>config_entw.properties</i> bzw. <i>config_test.properties</i> oder ... aus dem Classpath laedt.
 *
 * <p>
 * Die Properties Datei muss unter dem im Konstruktor angegebenen Prefix im Classpath liegen.
 * Weitere Locations koennen nicht gesetzt werden.
 */
public class EnvironmentBasedPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    private Log logger = LogFactory.getLog(getClass());

    /**
     * loads environment based property files from classpath.
     *
     * @param resourcePrefix file path prefix, must end with "/".
     */
    public EnvironmentBasedPropertyPlaceholderConfigurer(final String resourcePrefix) {
        super();

        // environment name from java system property
        String environment = CommonUtility.getEnvironment();

        // Only a missing appl.system leads to the fallback. Windows hosts fall back to "entw".
        // Every other OS, or no os.name at all, fails construction.
        if (environment == null) {
            final String os = StringUtils.defaultString(System.getProperty("os.name"), "").toLowerCase();
            if (os.startsWith("windows")) {
                // under windows we fall back to environment "entw"
                logger.warn("property 'appl.system' is not set and we are running on windows, assuming 'entw'!");
                environment = "entw";
            } else {
                throw new RuntimeException("couldn't detect environment, system property 'appl.system' no set. please configure jvm.");
            }
        }

        // Lowercased, so "TEST" and "test" pick the same file. With prefix "conf/" and environment
        // "Test", "conf/config_test.properties" is loaded. No "/" is inserted, so the prefix must
        // end with one.
        environment = environment.toLowerCase();

        String configResource = String.format("%sconfig_%s.properties", resourcePrefix, environment);

        logger.info("detected environment: " + environment);
        logger.info("loading properties from classpath: " + configResource);

        // the own setter is disabled, so the location is set via the super method
        super.setLocation(new ClassPathResource(configResource));
    }

    /**
     * method disabled, use only classpath location.
     */
    @Override
    public void setLocation(final Resource location) {
        // Both location setters throw, so the file chosen in the constructor, set through
        // super.setLocation, stays the only source.
        throwUnsupported();
    }

    /**
     * method disabled, use only classpath location.
     */
    @Override
    public void setLocations(final Resource... locations) {
        throwUnsupported();
    }

    private void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

}

/*
 * Loads the pom.properties file that Maven packages into a jar, found on the classpath by group id
 * and artifact id. The overloads delegate in a chain. A single-property lookup reads the whole
 * file through the default META-INF/maven/ base and this class's own class loader, so it only
 * finds artifacts visible to that loader.
 */
package at.gv.bmf.basis.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class MavenUtility {

    private static final String META_INF_MAVEN_BASE_PATH = "META-INF/maven/";

    private MavenUtility() {
        // static utiltiy class
    }

    public static Properties readPomProperties(String mavenMetaBasePath, String groupId, String artifactId,
                                               ClassLoader classLoader) throws IOException {
        Properties props = new Properties();
        // For example, base "META-INF/maven/", group "org.example" and artifact "demo" give
        // "META-INF/maven/org.example/demo/pom.properties". The base must end with a slash, since
        // none is inserted after it.
        String pomPropertiesPath = String.format("%s%s/%s/pom.properties", mavenMetaBasePath, groupId, artifactId);
        InputStream is = classLoader.getResourceAsStream(pomPropertiesPath);
        // When the resource is absent, getResourceAsStream returns null, and this is reported as
        // an IOException rather than as empty properties.
        if (is == null) {
            throw new IOException(String.format("could not open maven metadata for classpath relative file: %s",
                                                pomPropertiesPath));
        }
        try {
            props.load(is);
        } finally {
            is.close();
        }
        return props;
    }

    public static Properties readPomProperties(String groupId, String artifactId, ClassLoader classLoader)
            throws IOException {
        return MavenUtility.readPomProperties(META_INF_MAVEN_BASE_PATH, groupId, artifactId, classLoader);
    }

    public static Properties readPomProperties(String groupId, String artifactId) throws IOException {
        return readPomProperties(groupId, artifactId, MavenUtility.class.getClassLoader());
    }

    public static String readPomProperty(String propertyName, String groupId, String artifactId) throws IOException {
        Properties props = readPomProperties(groupId, artifactId);
        // Returns null if the file has no such key.
        return props.getProperty(propertyName);
    }
}

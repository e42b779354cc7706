/*
 * Once Spring has set this bean's properties, it logs every JVM system property as one debug line
 * per key, sorted by key name.
 */
package at.gv.bmf.basis.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class DumpPropertiesBean implements InitializingBean {

    private static final Log logger = LogFactory.getLog(DumpPropertiesBean.class);

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void afterPropertiesSet() throws Exception {
        // The keys are copied into a list because the property table's Enumeration has no order,
        // and Collections.sort needs a List.
        Enumeration e = System.getProperties().keys();
        List<String> keys = new ArrayList<String>();
        while (e.hasMoreElements()) {
            // Each key is cast to String, so a property key that is not a String throws
            // ClassCastException here.
            String key = (String) e.nextElement();
            keys.add(key);
        }
        Collections.sort(keys);
        for (String key : keys) {
            // Each value is read again by key, so a property removed after the keys were collected
            // is logged as null.
            logger.debug(String.format("property '%s'=%s", key, System.getProperty(key)));
        }
    }
}

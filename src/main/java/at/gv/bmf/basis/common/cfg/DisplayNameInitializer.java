/*
 * Copies the Spring application context's display name into CommonUtility whenever a
 * ContextRefreshedEvent arrives. Spring hands over the context through setApplicationContext
 * before the event fires.
 */
package at.gv.bmf.basis.common.cfg;

import at.gv.bmf.basis.common.util.CommonUtility;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.lang.Nullable;

/**
 * Helper class which passes the displayName of the
 * Spring application context to {@link CommonUtility} once the context is refreshed.
 */
public class DisplayNameInitializer implements ApplicationListener<ContextRefreshedEvent>, ApplicationContextAware {

    @Nullable
    private ApplicationContext applicationContext;

    @Override
    public void onApplicationEvent(final ContextRefreshedEvent event) {
        // Null only if setApplicationContext was never called; the event is then ignored and
        // CommonUtility is left unchanged.
        if (this.applicationContext != null) {
            CommonUtility.setDisplayName(this.applicationContext.getDisplayName());
        }
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}

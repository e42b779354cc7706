/*
 * Moves an authentication attribute between the HTTP session and a UserInformation bean that is
 * looked up by name in the Spring ApplicationContext. authorize copies the session attribute into
 * that bean unless shouldAuthenticate refuses, and throws when the session holds nothing.
 * leaveConversation copies the bean's value back to the session when isAuthenticated accepts it.
 * The session attribute name and the bean name are both configurable, and setApplicationContext
 * must run before any method that reads the bean.
 */
package at.gv.bmf.basis.common.auth.service.impl;

import at.gv.bmf.basis.common.auth.data.UserInformation;
import at.gv.bmf.basis.common.auth.service.ConversationAuthService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ConversationAuthServiceImpl<E> implements ConversationAuthService<E>, ApplicationContextAware {

    private final static Log LOG = LogFactory.getLog(ConversationAuthServiceImpl.class);

    /**
     * Default name used for the UserInformation bean lookup; setUserInformationBeanName can
     * replace it.
     */
    public final static String DEFAULT_USER_INFORMATION_BEAN_NAME = "benutzerInformation";

    private ApplicationContext applicationContext;

    /**
     * Session attribute name that authorize reads and leaveConversation writes.
     */
    private String authenticationParameterName = "benutzer";

    private String userInformationBeanName = DEFAULT_USER_INFORMATION_BEAN_NAME;

	/**
	 * The default shouldAuthenticate always returns true, so unless a subclass overrides it, the
	 * session value overwrites the bean's value on every call.
	 */
	public void authorize(HttpServletRequest request, HttpServletResponse response) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("entry authorize");
        }

        if(!shouldAuthenticate(getUserInformation().getAuthenticationAttribute())) {
            if(LOG.isDebugEnabled()) {
                LOG.debug(String.format("conversation already authenticated, leaving: <attribute>%s", getUserInformation().getAuthenticationAttribute()));
            }
            return;
        }

        // getSession() creates a new session when none exists, so a request without a session ends
        // in the null branch below.
        Object authenticationAttribute = request.getSession().getAttribute(getAuthenticationParameterName());

        if(authenticationAttribute == null) {
            if(LOG.isWarnEnabled()) {
                LOG.warn("no authenticationAttribute found in session");
                LOG.warn("this should have been checked in the blocker filter!");
            }
            // A missing session attribute is treated as an error, not as an anonymous user.
            throw new RuntimeException("unauthorized call - should have been checked in BlockerFilter previously.");
        } else {
            // The default cast is unchecked, so a value of the wrong type fails only later, where
            // it is used as E.
            E castedAuthenticationAttribute = castAuthenticationAttribute(authenticationAttribute);
            if(LOG.isDebugEnabled()) {
                LOG.debug(String.format("setting authentication attribute to session: <attribute>%s", castedAuthenticationAttribute));
            }
            getUserInformation().setAuthenticationAttribute(castedAuthenticationAttribute);
        }
	}

	/**
	 * Nothing is removed from the bean. When the attribute is null, the session keeps its previous
	 * value and only a warning is logged.
	 */
	public void leaveConversation(HttpServletRequest request) {
        if(LOG.isDebugEnabled()) {
            LOG.debug("entry leaveConversation");
        }

        // write back only if conversation authenticated
        if(isAuthenticated(getAuthenticationAttribute())) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("authenticationAttribute found in conversation, writing back to session");
            }
            request.getSession().setAttribute(getAuthenticationParameterName(), getAuthenticationAttribute());
        } else {
            LOG.warn("authenticationAttribute was not found in conversation");
        }
	}

	public E getAuthenticationAttribute() {
        return getUserInformation().getAuthenticationAttribute();
	}

    /**
     * Default returns true for any input, so authorize never returns early.
     */
    protected boolean shouldAuthenticate(Object conversationAuthenticationAttribute) {
        // should be overriden
        return true;
    }

    /**
     * Resolves the bean on each call rather than caching it. If no bean has that name, Spring's
     * getBean throws before the null check is reached; a null result becomes a RuntimeException
     * naming the bean.
     */
    @SuppressWarnings("unchecked")
    public UserInformation<E> getUserInformation() {
        String userInformationBeanName = getUserInformationBeanName();
        UserInformation<E> userInformation = applicationContext.getBean(userInformationBeanName, UserInformation.class);
        if(userInformation == null) {
            throw new RuntimeException(String.format("unable to resolve conversation scoped bean \"%s\" (type %s) which contains the user information. Is the bean name correct?", userInformationBeanName, UserInformation.class.getName()));
        }
        return userInformation;
}

    /**
     * Default treats any non-null value as authenticated.
     */
    protected boolean isAuthenticated(Object conversationAuthenticationAttribute) {
        // should be overriden
        return conversationAuthenticationAttribute != null;
    }

    // should be overriden
    @SuppressWarnings("unchecked")
    protected E castAuthenticationAttribute(Object authenticationAttribute) {
        // Because of erasure, no type check happens here; the cast always succeeds.
        return (E)authenticationAttribute;
    }

    /**
     * Called by Spring; until it runs, applicationContext is null and getUserInformation throws a
     * NullPointerException.
     */
    public void setApplicationContext(ApplicationContext applicationContext)
	throws BeansException {
        this.applicationContext = applicationContext;
	}

    public String getAuthenticationParameterName() {
        return authenticationParameterName;
    }

    public void setAuthenticationParameterName(String authenticationParameterName) {
        this.authenticationParameterName = authenticationParameterName;
    }

    public String getUserInformationBeanName() {
        return userInformationBeanName;
    }

    public void setUserInformationBeanName(String userInformationBeanName) {
        this.userInformationBeanName = userInformationBeanName;
    }
}

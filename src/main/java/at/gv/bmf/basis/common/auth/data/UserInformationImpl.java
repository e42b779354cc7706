/*
 * Plain serializable holder that keeps the authentication attribute in a single field with no
 * checks, so null is stored as given.
 */
package at.gv.bmf.basis.common.auth.data;

import java.io.Serializable;

public class UserInformationImpl<E> implements UserInformation<E>,
        Serializable {

    private static final long serialVersionUID = 1L;

    private E authenticationAttribute;

    public void setAuthenticationAttribute(E authenticationAttribute) {
        this.authenticationAttribute = authenticationAttribute;
    }

    public E getAuthenticationAttribute() {
        return authenticationAttribute;
    }
}

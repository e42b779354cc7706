/*
 * Serializable contract holding one authentication attribute of any type through a getter and
 * setter.
 */
package at.gv.bmf.basis.common.auth.data;

import java.io.Serializable;

public interface UserInformation<E> extends Serializable {

    public abstract void setAuthenticationAttribute(E authenticationAttribute);

    public abstract E getAuthenticationAttribute();

}

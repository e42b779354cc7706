package at.gv.bmf.basis.common.benutzer;

import java.io.Serializable;

/**
 * Represents a role.
 */
public interface Role extends Serializable {
	/**
	 * Returns a non-(HTML-)encoded String representation of the role.
	 * 
	 * @return A non-(html)encoded String representation of the role.
	 */
	String toPlainString();
	
}

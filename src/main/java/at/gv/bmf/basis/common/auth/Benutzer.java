package at.gv.bmf.basis.common.auth;

import java.io.Serializable;

/**
 * Serializable base for users. serialVersionUID stays 1L, so changing fields affects
 * deserialization of instances written earlier.
 */
public abstract class Benutzer implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String benutzerId;
	
	private String anzeigename;
	
	private String typ;

	public String getBenutzerId() {
		return benutzerId;
	}

	public void setBenutzerId(String benutzerId) {
		this.benutzerId = benutzerId;
	}
	
	public String getTyp() {
		return typ;
	}
	
	public void setTyp(String typ) {
		this.typ = typ;
	}

	/**
	 * Returns the displayed name of the user, may be null.
	 * 
	 * @return The displayed name of the user, may be null.
	 */
	public String getAnzeigename() {
		return anzeigename;
	}

	/**
	 * Sets the displayed name of the user, may be null.
	 * 
	 * @param anzeigename The displayed name of the user, may be null.
	 */
	public void setAnzeigename(String anzeigename) {
		this.anzeigename = anzeigename;
	}

}

/*
 * Holds one authorised user's data as plain mutable properties on top of Benutzer;
 * AuthorisationParameterServicePvpTest shows the authorize step filling them from parsed PVP
 * headers. Identifying terms sit in a map keyed by IdBegriff, and roles sit in two separate lists,
 * one of Role objects and one of their plain strings. Nothing in this class keeps those two lists
 * in step, so code that adds a role must add to both itself. UserUtilsTest, for example, fills
 * only the Role list.
 */
package at.gv.bmf.basis.common.benutzer;

import at.gv.bmf.basis.common.auth.Benutzer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user authorised from the PVP portal headers, see AuthorisationParameterServicePvp.
 */
public class User extends Benutzer {

	private static final long serialVersionUID = 1L;

	/**
	 * Kinds of identifying terms a user may carry.
	 */
	public enum IdBegriff {
		/**
		 * These constants are the keys of idBegriffe, so a user carries at most one value for each
		 * kind of term.
		 */
		UID, EORI, FIRMENBUCHNUMMER, ZVR, VBPK, BENUTZER_ID, TEILNEHMER_ID
	}

	private String id;

	private String vorname;

	private String nachname;

	/**
	 * The getter returns this Calendar instance itself, so a caller that changes it also changes
	 * the user's birth date.
	 */
	private Calendar geburtsdatum;

	private String hausnummer;

	private String land;

	private String ort;

	private String plz;

	private String strasse;

	private String adresse;

	private String firmenname;

	private String secClass;

	private String sprache;

	private String dienststelle;

	private String version;

	/**
	 * Because this is a HashMap, calling setIdBegriff for a kind that is already present replaces
	 * the earlier value, and getIdBegriff returns null for a kind that was never set.
	 */
	private Map<IdBegriff, String> idBegriffe = new HashMap<IdBegriff, String>();

	/**
	 * There is no setter, so this list is only filled through the reference that getRoles hands
	 * out. It starts empty rather than null.
	 */
	private List<Role> roles = new ArrayList<Role>();

	/**
	 * This list is separate from roles and is likewise filled only through its getter.
	 */
	private List<String> simpleRoles = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVorname() {
		return vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	public String getNachname() {
		return nachname;
	}

	public void setNachname(String nachname) {
		this.nachname = nachname;
	}

	public Calendar getGeburtsdatum() {
		return geburtsdatum;
	}

	public void setGeburtsdatum(Calendar geburtsdatum) {
		this.geburtsdatum = geburtsdatum;
	}

	public String getHausnummer() {
		return hausnummer;
	}

	public void setHausnummer(String hausnummer) {
		this.hausnummer = hausnummer;
	}

	public String getLand() {
		return land;
	}

	public void setLand(String land) {
		this.land = land;
	}

	public String getOrt() {
		return ort;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	public String getPlz() {
		return plz;
	}

	public void setPlz(String plz) {
		this.plz = plz;
	}

	public String getStrasse() {
		return strasse;
	}

	public void setStrasse(String strasse) {
		this.strasse = strasse;
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String adresse) {
		this.adresse = adresse;
	}

	public String getFirmenname() {
		return firmenname;
	}

	public void setFirmenname(String firmenname) {
		this.firmenname = firmenname;
	}

	public String getSecClass() {
		return secClass;
	}

	public void setSecClass(String secClass) {
		this.secClass = secClass;
	}

	public String getSprache() {
		return sprache;
	}

	public void setSprache(String sprache) {
		this.sprache = sprache;
	}

	public String getDienststelle() {
		return dienststelle;
	}

	public void setDienststelle(String dienststelle) {
		this.dienststelle = dienststelle;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns null both when the kind was never set and when it was set to null.
	 */
	public String getIdBegriff(IdBegriff idBegriff) {
		return idBegriffe.get(idBegriff);
	}

	public void setIdBegriff(IdBegriff idBegriff, String value) {
		idBegriffe.put(idBegriff, value);
	}

	/**
	 * Never null; the roles are added to this list.
	 */
	public List<Role> getRoles() {
		return roles;
	}

	/**
	 * Never null; each role as its plain string, see {@link Role#toPlainString()}.
	 */
	public List<String> getSimpleRoles() {
		return simpleRoles;
	}

}

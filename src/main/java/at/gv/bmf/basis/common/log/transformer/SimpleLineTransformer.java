package at.gv.bmf.basis.common.log.transformer;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.commons.collections4.Transformer;

/**
 * Verändert den Inhalt einer Log-Zeile.
 * 
 * Konfigurierungen ermöglichen fürhende Whitespaces zu redundanten Punkten zu ersetzen und ein Prefix hinzuzufuegen.
 * 
 */
public class SimpleLineTransformer implements Transformer<String, String> {

	/** Wenn true, dann wird jede Zeile mit einer laufenden Zahl versehen. */
	private boolean printLineNumber = true;

	/** Wenn true, ist soll jede führende Whitespace mit einem Punkt ersetzt werden. */
	private boolean printLeadingWhitespaceAsDot = true;

    /** The one special line that is marked to highlight it. */
    private int highlightLine = 0;
    /**
     * Set only while lines are numbered and the counter reaches highlightLine. It holds the line
     * after the dot replacement, without prefix or number.
     */
    private String offendingLine = null;
    
    public String getOffendingLine() {
		return offendingLine;
	}

	/** Ein String, der jeder Zeile vorangestellt werden kann. */
	private String prefix = null;

	/** Sequenz der laufenden Zahlen, wenn die Zeilen nummeriert werden. */
	private int row = 0;

	/** Format der laufenden Zahl, wenn die Zeilen nummeriert werden. */
	private NumberFormat lineNumberFormat = new DecimalFormat("000000");

	/**
	 * Erzeugt einen SimpleLineTransformer.
	 * 
	 * @param prefix Dieser String wird vor jede Zeile gehaengt.
	 * @param printLineNumber Wenn true, dann wird jede Zeile mit einer laufenden Zahl versehen.
	 * @param printLeadingWhitespaceAsDot Wenn true, ist soll jede führende Whitespace mit einem Punkt ersetzt werden.
	 */
	public SimpleLineTransformer(String prefix, boolean printLineNumber, boolean printLeadingWhitespaceAsDot) {
		// A null prefix becomes "", so the prefix is never printed as "null".
		this.prefix = (prefix == null ? "" : prefix);
		this.printLineNumber = printLineNumber;
		this.printLeadingWhitespaceAsDot = printLeadingWhitespaceAsDot;
	}

	/**
	 * Construct. 
	 * 
	 * @param prefix Will be added before line content.
	 * @param printLineNumber true to print numbers.
	 * @param highlightLineNumber Highlight this line.
	 */
	public SimpleLineTransformer(String prefix, boolean printLineNumber, int highlightLineNumber) {
		this.prefix = (prefix == null ? "" : prefix);
		this.printLineNumber = printLineNumber;
		// This constructor never replaces leading whitespace.
		this.printLeadingWhitespaceAsDot = false;
		this.highlightLine = highlightLineNumber;
	}

	/**
	 * Erzeugt einen SimpleLineTransformer.
	 * 
	 * Der Konstruktor erzeugt einen SimpleLineTransformer der:
	 * 
	 * - einen optionalen String vor jede Zeile setzt,
	 * 
	 * - keine laufende Nummer vor jede Zeile fügt,
	 * 
	 * - führende Whitespace nicht als Punkt ausgibt.
	 * 
	 * @param prefix Dieser String wird vor jede Zeile gehängt.
	 */
	public SimpleLineTransformer(String prefix) {
		// No numbering, so no line is ever highlighted.
		this(prefix, false, false);
	}

	/**
	 * Diese Funktion wird bei jedem Logging-Vorgang aufgerufen, um eine laufende Zeilennummer anzuzeigen.
	 * 
	 * Folgende Operationen werden vorgenommen:
	 * 
	 * - Inhalt der Zeile analysieren
	 * 
	 * - Leerzeichen am Beginn durch einen Punkt ersetzen
	 * 
	 */
	@Override
	public String transform(String line) {

		// The instance keeps state: row grows with every call, so numbering continues across all
		// lines passed to the same object.
		if (printLeadingWhitespaceAsDot) {

			// Am Beginn der Zeile Whitespace durch Punkte ersetzen.
			StringBuffer buffer = new StringBuffer();
			// Example: "\t  x" becomes "......x", that is 4 dots for the tab plus one for each
			// space.
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (Character.isWhitespace(c) == false) {
					// erstes Zeichen, das kein Whotespace ist. Also anhaengen.
					buffer.append(line.substring(i));
					// Fertig.
					break;
				} else if (c == '\t') {
					// Insert 4 dots for a tab and 1 dot for a simple whitespace
					buffer.append("....");
				} else {
					buffer.append(".");
				}
			}
			// Die Zeile mit Punkten uebernehmen; eine Zeile nur aus Whitespace besteht ganz aus Punkten.
			line = buffer.toString();
		}

		// An einem StringBuffer mit dem Inhalt der Zeile arbeiten
		// Der Aufruf von toString() erzeugt einen neuen String in dem die Zeile mit Punkten anstelle von Whitespace angezeigt wird.
		StringBuffer buffer = new StringBuffer();
		// Optionales Prefix anhängen
		buffer.append(prefix);
		if (printLineNumber) {
			// The counter starts at 1 and advances only while numbering is on. highlightLine is
			// therefore 1-based, and its default of 0 never matches.
			row++;
            boolean highlightThisLine = (row == this.highlightLine);
            if (highlightThisLine) {
                this.offendingLine = line;
            }
			// Laufende Nummer anhängen
            final String highlightMarker = (highlightThisLine ? " --> " : "     ");
			// Gives "[ --> 000042]" or "[     000042]", both the same width up to 999999.
			buffer.append("[" + highlightMarker + lineNumberFormat.format(row) + "]");
		}
		// The separator is always written, even with an empty prefix and no number; for example
		// "pre[     000003]|..x".
		buffer.append("|");
		// Jetzt den String mit den Zeichen der aktuellen Zeile anhängen
		buffer.append(line);
		return buffer.toString();
	}

}

/*
 * Mutable label with an integer index defaulting to 0; toString gives the label.
 */
package jp.selmelor.slidelauncherpro.data;

public final class IndexedLabel {

	public int index = 0;
	public String label;

	@Override public final String toString() { return label; }

}

/*
 * Pairs a display label with a fixed enabled flag; toString yields the label, so the object prints
 * as its text.
 */
package jp.selmelor.slidelauncherpro.data;

public final class FlaggedName {

	public FlaggedName(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}

	private final String label;
	public final boolean enabled;

	@Override public final String toString() { return label; }

}

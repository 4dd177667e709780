/*
 * Keyed option with a title, an enabled flag and an integer value; isActive tests the value, not
 * the enabled flag.
 */
package jp.selmelor.slidelauncherpro.data;

public final class OptionItem {

	public OptionItem(String key, String title) {
		this.key = key;
		this.title = title;
		this.enabled = false;
		this.value = 0;
	}

	/**
	 * Takes enabled as an int, and any nonzero number means true: 2 gives true, 0 gives false.
	 */
	public OptionItem(String key, String title, int enabled, int value) {
		this.key = key;
		this.title = title;
		this.enabled = enabled != 0;
		this.value = value;
	}

	public final String key;
	public boolean enabled;
	public int value;
	public String title;

	public final boolean isActive() { return value != 0; }

	@Override public final String toString() { return title; }

}

package jp.selmelor.slidelauncherpro.data;

public final class OptionItem {

	public OptionItem(String key, String title) {
		this.key = key;
		this.title = title;
		this.disabled = false;
		this.displayFlags = 0;
	}

	public OptionItem(String key, String title, int disabled, int displayFlags) {
		this.key = key;
		this.title = title;
		this.disabled = disabled != 0;
		this.displayFlags = displayFlags;
	}

	public final String key;
	public boolean disabled;
	public int displayFlags;
	public String title;

	public final boolean isActive() { return displayFlags != 0; }

	@Override public final String toString() { return title; }

}

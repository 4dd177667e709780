package jp.selmelor.slidelauncherpro.data;

public final class FlaggedName {

	public FlaggedName(String label, boolean disabled) {
		this.label = label;
		this.disabled = disabled;
	}

	private final String label;
	public final boolean disabled;

	@Override public final String toString() { return label; }

}

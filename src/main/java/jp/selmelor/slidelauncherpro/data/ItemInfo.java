/*
 * Position and timestamp are boxed and may be null; toString returns the label.
 */
package jp.selmelor.slidelauncherpro.data;

public final class ItemInfo {

	public Integer position;
	public Long timestamp;
	public String label;
	public String packageName;

	@Override public final String toString() { return label; }

}

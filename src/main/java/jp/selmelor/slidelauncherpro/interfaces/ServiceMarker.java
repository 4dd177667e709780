/*
 * Marker interface with no members, used only to tag implementing types.
 */
package jp.selmelor.slidelauncherpro.interfaces;

public interface ServiceMarker {
}

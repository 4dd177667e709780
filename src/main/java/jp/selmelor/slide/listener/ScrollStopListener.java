package jp.selmelor.slide.listener;

/** Hears a scroll view come to rest (ObservableScrollView). */
public interface ScrollStopListener {
	void onScrollStop();
}

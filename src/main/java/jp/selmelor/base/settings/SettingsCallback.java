package jp.selmelor.base.settings;

public interface SettingsCallback {
    boolean isActive();
    void hideAll();
    void showAll();
    void hideItem(int itemId);
    void showItem(int itemId);
}

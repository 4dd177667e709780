package jp.selmelor.slide.config;

import jp.selmelor.slide.data.BaseSettings;

/** BaseSettings under the name this code uses. */
public abstract class AppSettings extends BaseSettings {
}

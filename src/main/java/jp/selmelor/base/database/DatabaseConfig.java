/*
 * Hands the app database's file name to base code, which builds backup paths from it.
 */
package jp.selmelor.base.database;

import jp.selmelor.slidelauncherpro.database.DatabaseHelper;

public final class DatabaseConfig {

    public static final String databaseName = DatabaseHelper.DATABASE_NAME;

}

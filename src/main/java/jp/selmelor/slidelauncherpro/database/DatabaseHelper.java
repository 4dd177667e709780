/*
 * Creates and migrates the SQLite schema for groups, apps and widgets, and hands out one shared
 * helper whose writable connection is counted. Stores get the helper from getInstance, call
 * getWritableDatabase once, and return the connection through releaseConnection. The database
 * closes when the count goes back to zero. onCreate builds all three tables at version 4 and seeds
 * one group, while onUpgrade adds the columns that older files lack.
 */
package jp.selmelor.slidelauncherpro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.data.App;

/**
 * Shared helper for SelmeLor.db. Open connections are reference-counted so that several stores can
 * share one database, which is closed only when the last of them releases it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "SelmeLor.db";
    private static final int DATABASE_VERSION = 4;

    /**
     * Number of successful getWritableDatabase calls not yet released; it is guarded by this
     * object's lock, since every method that touches it is synchronized.
     */
    private int openCount = 0;
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The application context is stored so the shared helper does not hold on to an Activity;
     * later calls return the first instance whatever context they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase result = super.getWritableDatabase();
        // Only a non-null connection is counted, so a failed open needs no matching release.
        if (result != null) {
            openCount++;
        }

        return result;
    }

    // Closes the database only once every opened reference has been released.
    public final synchronized void releaseConnection(SQLiteDatabase db) {
        // Example: two stores open and the count is 2; the first release drops it to 1 and leaves
        // the database open, the second drops it to 0 and closes it. A null db or a count already
        // at 0 is ignored.
        if (openCount > 0 && db != null) {
            if (--openCount == 0) {
                db.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE Groups(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("name TEXT, ");
        sb.append("opened INTEGER DEFAULT 0, ");
        sb.append("position INTEGER, ");
        sb.append("group_color INTEGER DEFAULT 0");
        sb.append(") ");

        db.execSQL(sb.toString());

        sb = new StringBuilder();

        sb.append("CREATE TABLE Apps(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("group_id INTEGER, ");
        sb.append("package_path TEXT, ");
        sb.append("shortcut_name TEXT, ");
        sb.append("shortcut_icon BLOB, ");
        sb.append("position INTEGER, ");
        sb.append("name TEXT");
        sb.append(")");

        db.execSQL(sb.toString());

        sb = new StringBuilder();

        sb.append("CREATE TABLE Widgets(");
        sb.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("app_widget_id INTEGER, ");
        sb.append("app_width INTEGER, ");
        sb.append("is_wrap_height INTEGER DEFAULT 1, ");
        sb.append("app_height INTEGER, ");
        sb.append("app_height_custom INTEGER DEFAULT 0, ");
        sb.append("is_close_slide INTEGER DEFAULT 0, ");
        sb.append("position INTEGER, ");
        sb.append("top_padding INTEGER DEFAULT 0, ");
        sb.append("bottom_padding INTEGER DEFAULT 0");
        sb.append(")");

        db.execSQL(sb.toString());

        // Seeds one group at position 0, named from a string resource, so a fresh database starts
        // with a group that apps can go into.
        db.execSQL("INSERT INTO Groups(name, position) VALUES(?, 0)",
                new String[]{App.getAppContext().getString(R.string.txt_group)});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Cases fall through so every later migration runs as well.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE Widgets ADD COLUMN top_padding INTEGER");
                db.execSQL("ALTER TABLE Widgets ADD COLUMN bottom_padding INTEGER");
            case 2:
                db.execSQL("ALTER TABLE Groups ADD COLUMN group_color INTEGER DEFAULT 0");
            case 3:
                final StringBuilder sb = new StringBuilder();

                sb.append("ALTER TABLE Apps");
                sb.append(" ADD COLUMN name TEXT");

                db.execSQL(sb.toString());
        }
    }

}

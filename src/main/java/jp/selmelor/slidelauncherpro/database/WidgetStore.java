/*
 * Stores widget rows: it inserts a row and reads it back, edits layout flags and paddings, deletes
 * rows and rewrites positions. Like the group store, it takes one counted connection in the
 * constructor, and every write method gives it back in finally. fromCursor turns a full Widgets
 * row into a WidgetInfo by relying on the table's column order, and insertWidget uses it to return
 * the stored row.
 */
package jp.selmelor.slidelauncherpro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.selmelor.slidelauncherpro.data.WidgetInfo;

public final class WidgetStore extends DatabaseHelper {

    private DatabaseHelper helper;
    /**
     * Counted connection from the shared helper, released by each write method.
     */
    public SQLiteDatabase database;

    public WidgetStore(Context c) {
        super(c);

        helper = DatabaseHelper.getInstance(c);

        if (helper != null) {
            database = helper.getWritableDatabase();
        } else {
            database = null;
        }
    }

    public final void releaseDatabase() {
        helper.releaseConnection(database);
    }

    /**
     * Booleans are written as "1" or "0" and all numbers as decimal strings for the bound
     * statement.
     */
    public final WidgetInfo insertWidget(int app_widget_id, int app_width,
            boolean is_wrap_height, int app_height, int app_height_custom,
            boolean is_close_slide, int position, int top_padding, int bottom_padding) {

        Cursor cursor = null;
        WidgetInfo insertedWidget = null;

        try {

            database.execSQL(
                    "INSERT INTO Widgets(app_widget_id, app_width, is_wrap_height, "
                            + "app_height, app_height_custom, is_close_slide, position, "
                            + "top_padding, bottom_padding) "
                            + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new String[] {
                            Integer.toString(app_widget_id), Integer.toString(app_width),
                            is_wrap_height ? "1" : "0", Integer.toString(app_height),
                            Integer.toString(app_height_custom), is_close_slide ? "1" : "0",
                            Integer.toString(position), Integer.toString(top_padding),
                            Integer.toString(bottom_padding)
                    });

            // The row is selected again by LAST_INSERT_ROWID() so the returned WidgetInfo carries
            // the generated id and the stored values. The result is null when an SQLException was
            // caught or no row matches.
            cursor = database.rawQuery(
                    "SELECT * FROM Widgets WHERE id = LAST_INSERT_ROWID()",
                    null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {

                insertedWidget = WidgetStore.fromCursor(cursor);
                cursor.moveToNext();
            }
        }

        catch (SQLException e) {
            e.toString();
        } finally {
            releaseDatabase();
            if (cursor != null) {
                cursor.close();
            }
        }

        return insertedWidget;
    }

    /**
     * Only the wrap, custom height, close and padding columns change, while app_widget_id, width,
     * height and position keep their stored values; info.id selects the row.
     */
    public final boolean updateWidget(WidgetInfo info) {
        try {
            database.execSQL(
                    "UPDATE Widgets SET is_wrap_height = ?, app_height_custom = ?, "
                            + "is_close_slide = ?, top_padding = ?, bottom_padding = ? "
                            + "WHERE id = ?",
                    new String[] {
                            info.wrapHeight ? "1" : "0", Integer.toString(info.appHeightCustom),
                            info.closeSlide ? "1" : "0", Integer.toString(info.topPadding),
                            Integer.toString(info.bottomPadding), Integer.toString(info.id)
                    });
        }

        catch (SQLException e) {
            e.toString();

            return false;
        } finally {
            releaseDatabase();
        }

        return true;
    }

    public final boolean deleteWidget(int id) {
        try {
            database.execSQL("DELETE FROM Widgets WHERE id = ?",
                    new String[] { Integer.toString(id) });
        }

        catch (SQLException e) {
            e.toString();

            return false;
        } finally {
            releaseDatabase();
        }

        return true;
    }
    
    // Column 7 (position) is not read back.
    public static WidgetInfo fromCursor(Cursor cursor) {
        WidgetInfo info = new WidgetInfo();
        info.id = cursor.getInt(0);
        info.appWidgetId = cursor.getInt(1);
        info.appWidth = cursor.getInt(2);
        info.wrapHeight = cursor.getInt(3) != 0;
        info.appHeight = cursor.getInt(4);
        info.appHeightCustom = cursor.getInt(5);
        info.closeSlide = cursor.getInt(6) != 0;
        info.topPadding = cursor.getInt(8);
        info.bottomPadding = cursor.getInt(9);
        return info;
    }
    
    public final boolean updateWidgetPositions(ArrayList<WidgetInfo> widgets) {
        try {
            // Each widget's position becomes its list index. For example, a list with ids 4 then 2
            // gives widget 4 position 0 and widget 2 position 1; updates made before an exception
            // remain.
            for (int i = 0; i < widgets.size(); i++) {
                database.execSQL("UPDATE Widgets SET position = ? WHERE id = ?",
                        new String[] {
                                Integer.toString(i), Integer.toString(widgets.get(i).id)
                        });
            }
        } catch (SQLException e) {
            e.toString();

            return false;
        } finally {
            releaseDatabase();
        }

        return true;
    }

}

/*
 * Writes groups and apps to the shared database: it inserts, deletes and renames apps, reorders
 * them across groups, and creates, edits, opens, reorders and deletes groups. The constructor
 * takes one counted connection from the shared helper. Every public write method gives that
 * connection back in its finally block, so after one operation the connection may already be
 * closed. SQL errors are caught, after which boolean methods return false and insert methods
 * return null.
 */
package jp.selmelor.slidelauncherpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Map;

import jp.selmelor.slidelauncherpro.data.OptionItem;

public final class GroupAppStore extends DatabaseHelper {

    private DatabaseHelper helper;
    /**
     * Counted connection taken in the constructor; it is null only if the shared helper was null.
     */
    public SQLiteDatabase database;

    public GroupAppStore(Context applicationContext) {
        super(applicationContext);

        helper = DatabaseHelper.getInstance(applicationContext);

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
     * Ids and position arrive as strings, and SQLite's integer affinity stores numeric text in the
     * INTEGER columns as numbers. The name column is not set here; within this class only
     * renameApp writes it.
     */
    public final String insertApp(String group_id, String packagePath,
            String shortcutName, byte[] shortcutIcon, String position) {
        Cursor cursor = null;
        String insertRowId = null;

        ContentValues insertValues = new ContentValues();
        insertValues.put("group_id", group_id);
        insertValues.put("package_path", packagePath);
        insertValues.put("shortcut_name", shortcutName);
        insertValues.put("shortcut_icon", shortcutIcon);
        insertValues.put("position", position);

        try {
            database.insert("Apps", null, insertValues);

            // LAST_INSERT_ROWID() is tied to this connection and yields one identical row for
            // every row in Apps. Only the first row is read, and once the insert has succeeded the
            // table holds at least that row.
            String rowIdQuery = "SELECT LAST_INSERT_ROWID() FROM Apps";

            cursor = database.rawQuery(rowIdQuery, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                insertRowId = cursor.getString(0);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            e.toString();
        } finally {
            releaseDatabase();

            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns the new id as text, or null when an SQLException was caught.
        return insertRowId;
    }

    public final boolean deleteApp(String id) {
        try {
            database.execSQL("DELETE FROM Apps WHERE id = ?",
                    new String[] { id });
        }

        catch (SQLException e) {
            e.toString();

            return false;
        } finally {
            releaseDatabase();
        }

        return true;
    }
    
    public final boolean renameApp(String id, String name) {
        try {
            database.execSQL("UPDATE Apps SET name = ? WHERE id = ?",
                    new String[] { name, id });
        } catch (SQLException e) {
            e.toString();

            return false;
        } finally {
            releaseDatabase();
        }
        
        return true;
    }
    
    public final boolean updateAppPositions(Map<String, Object[]> apps, String groupId) {
        try {
            // Each key's position is its index in the map's iteration order, and every listed app
            // moves to groupId; the map's values are ignored. Example: keys "5" then "9" give app
            // 5 position 0 and app 9 position 1. The statements run one by one, so updates made
            // before an exception remain.
            for (int i = 0; i < apps.size(); i++) {
                database.execSQL("UPDATE Apps SET position = ?, group_id = ? WHERE id = ?",
                        new String[] {
                            Integer.toString(i), groupId, (String)apps.keySet().toArray()[i]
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


    public final String insertGroup(String name, String position, String color) {
       
        Cursor cursor = null;
        String insertRowId = null;

        try {
            // All three values are bound as strings, which works for the INTEGER columns through
            // SQLite affinity; opened takes its default of 0.
            database.execSQL(
                    "INSERT INTO Groups(name, position, group_color) VALUES(?, ?, ?)",
                    new String[]{name, position, color});

            // Reads the connection's last row id as in insertApp, here selecting from Groups,
            // which holds the row just added.
            String rowIdQuery = "SELECT LAST_INSERT_ROWID() FROM Groups";
            cursor = database.rawQuery(rowIdQuery, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {

                insertRowId = cursor.getString(0);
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

        return insertRowId;
    }

    public final boolean updateGroup(String id, String name, String color) {
        try {
            database.execSQL("UPDATE Groups SET name = ?, group_color = ? WHERE id = ?",
                    new String[] { name, color, id });
        } catch (SQLException e) {
            e.toString();
            return false;
        }
        finally {
            releaseDatabase();
        }
        
        return true;
    }
    
    public final boolean updateGroupOpened(String id, boolean opened) {
        try {
            // The opened flag is stored as 1 or 0.
            database.execSQL("UPDATE Groups SET opened = ? WHERE id = ?", new String[] {
                    opened ? "1" : "0", id
            });
        } catch (SQLException e) {
            e.toString();
            return false;
        } finally {
            releaseDatabase();
        }
        
        return true;
    }
    
    public final boolean updateGroupPositions(ArrayList<OptionItem> groups) {
        try {
            // The position is the list index, and OptionItem.key supplies the group id.
            for (int i = 0; i < groups.size(); i++) {
                database.execSQL("UPDATE Groups SET position = ? WHERE id = ?",
                        new String[] {
                                Integer.toString(i), groups.get(i).key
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

    public final boolean deleteGroup(String id) {
        try {
            // The group's apps are removed before the group itself. The two statements are not in
            // a transaction, so if the second one fails, the apps stay deleted and false is
            // returned.
            database.execSQL("DELETE FROM Apps WHERE group_id = ?",
                    new String[] { id });
            database.execSQL("DELETE FROM Groups WHERE id = ?",
                    new String[] { id });
        }

        catch (SQLException e) {
            e.toString();

            return false;
        } finally {
            releaseDatabase();
        }

        return true;
    }
}

/*
 * Keeps visited pages and bookmarks in one SQLite table, telling them apart by the type column,
 * and hands out one shared helper per process. Writes go through insertPage; reads go through
 * getPages, which history and bookmarks each call with a fixed type.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The app's database: the visited pages and the bookmarks. */
public class BrowserDatabase extends SQLiteOpenHelper {
    /**
     * The shared helper; the tests reset it by reflection so that each test builds a fresh one.
     */
    private static BrowserDatabase instance;

    /**
     * Synchronized so two threads cannot each build a helper; only the application context is
     * stored, so the singleton keeps no activity alive.
     */
    public static synchronized BrowserDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BrowserDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private BrowserDatabase(Context context) {
        super(context, "browser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes ids only grow, which the newest-first ordering in getPages relies
        // on.
        db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT NOT NULL, type INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the record; its row id, -1 when it fails. */
    public long insertPage(PageRecord record) {
        ContentValues values = new ContentValues();
        values.put("title", record.title);
        values.put("url", record.url);
        values.put("type", record.type);
        return getWritableDatabase().insert("pages", null, values);
    }

    public ArrayList<PageRecord> getBookmarks() {
        // Type 1 marks a bookmark, as PageRecord documents.
        return getPages(1);
    }

    /** The visited pages, newest first. */
    public ArrayList<PageRecord> getHistory() {
        return getPages(0);
    }

    private ArrayList<PageRecord> getPages(int type) {
        ArrayList<PageRecord> pages = new ArrayList<>();
        // Descending ids put the last insert first: after inserting Old (id 1) and New (id 2), the
        // list reads New, then Old.
        Cursor cursor = getReadableDatabase().query("pages", new String[]{"title", "url"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            // Indexes 0 and 1 follow the projection order, title then url; the type is copied from
            // the argument because it is not selected.
            pages.add(new PageRecord(cursor.getString(0), cursor.getString(1), type));
        }
        cursor.close();
        return pages;
    }
}

/*
 * Stores response documents in a SQLite table keyed by the hash code of their URL, together with
 * the time each was written. Every public method opens the database, does one query or change,
 * then closes it again, and is synchronized on the cache so those open-close pairs do not overlap
 * on the shared database field. Failures are logged and turned into -1, an empty string or a no-op
 * rather than thrown. ApiMethod uses loadDoc with an age limit before requesting and saveDoc after
 * a successful parse.
 */
package com.quataza.websecurity.logdogcommon.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Local Cache implementation using SQLite db
 */
public class DocCache {

    private DocCacheHelper helper;
    /**
     * Set by openDatabase at the start of each public method and only valid until the following
     * closeDatabase.
     */
    private SQLiteDatabase database;


    public DocCache(Context context) {

        helper = new DocCacheHelper(context);
    }

    /**
     * Returns the new row id after an insert, the number of updated rows after an update, or -1 if
     * either step failed. Example: saving the same URL twice inserts once and then updates that
     * row's doc and time.
     */
    public synchronized long saveDoc(String url, String content) {

        long rc = -1;

        try {
            openDatabase();

            boolean insert = true;
            ContentValues values;

            try {
                int hashKey = url.hashCode();

                // The id is the URL's String.hashCode, so distinct URLs with equal hash codes read
                // and overwrite the same row.
                Cursor cur = database.query("docs", null, "id=" + hashKey, null, null, null, null);
                insert = (cur.getCount() == 0);
                cur.close();

                values = new ContentValues();
                values.put("doc", content);
                // Write time in epoch milliseconds, compared later against loadDoc's maxAge.
                values.put("time", System.currentTimeMillis());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                // This early return must close the database itself, since the closing call below
                // is skipped.
                closeDatabase();
                return rc;
            }

            try {
                if (insert) {
                    int hashKey = url.hashCode();
                    values.put("id", hashKey);
                    rc = database.insert("docs", null, values);
                } else {
                    int hashKey = url.hashCode();
                    rc = database.update("docs", values, "id=" + hashKey, null);
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            closeDatabase();

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return rc;
    }

    /**
     * Returns the stored doc only if it is younger than maxAge ms, otherwise the empty string;
     * stale rows are left in place. Example: a doc written 25 hours ago with a one-day maxAge
     * gives 90,000,000 ≥ 86,400,000, so "" is returned.
     */
    public synchronized String loadDoc(String url, long maxAge) {

        String doc = "";

        try {
            openDatabase();

            try {
                int hashKey = url.hashCode();

                Cursor cur = database.query("docs", null, "id=" + hashKey, null, null, null, null);
                if (cur.moveToFirst()) {
                    // Column indexes follow the table definition order: 0 id, 1 doc, 2 time.
                    long time = cur.getLong(2);
                    if (System.currentTimeMillis() - time < maxAge) {
                        doc = cur.getString(1);
                    }
                }
                cur.close();
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            closeDatabase();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        return doc;
    }

    public synchronized void clearAll() {

        try {
            openDatabase();
            try {
                // delete all
                long rc = database.delete("docs", null, null);
                Log.d(TAG, "delete result " + rc);
            } catch (Exception e1) {
                Log.d(TAG, e1.toString());
            }
            closeDatabase();
        } catch (Exception e2) {
            Log.d(TAG, e2.toString());
        }
    }

    private static final String TAG = "Abstract api";

    private static class DocCacheHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "com.pops.docs";
        /**
         * Raising this runs onUpgrade, which drops the table and every cached doc.
         */
        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_CREATE =
                "create table docs (id integer primary key, doc text not null,"
                        + "time integer);";

        public DocCacheHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            try {
                database.execSQL(DATABASE_CREATE);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG,
                    "Upgrading database from version " + oldVersion + " to " + newVersion +
                            ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS docs");
            onCreate(db);
        }
    }

    /**
     * getWritableDatabase creates or upgrades the file through DocCacheHelper when needed.
     */
    private DocCache openDatabase() {

        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened.
     */
    private void closeDatabase() {

        helper.close();
    }

}

/*
 * Keeps photo file names per user in the table photo_tab_name of the shared CommDB database. open
 * must run first to set mDb, and close releases the helper. insertPhoto writes one row per Photo
 * tagged with a user id, and findPhotoByUserId reads back only the names, newest first.
 * deletedAllPhoto removes one user's rows, or every row when the id is null.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvelio.coolstart.common.pojo.Photo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhotoDB {

    private final Context mCtx;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public static final String ID = "_id";
    public static final String USERID = "userId";
    public static final String PHOTONAME = "photoName";

    public static final String PHOTO_TAB_NAME = "photo_tab_name"; // table name

    /**
     * Helper whose onCreate and onUpgrade do nothing, so photo_tab_name must already exist when
     * the database is opened.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory,
                              final int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        }
    }

    public PhotoDB(final Context ctx) {
        mCtx = ctx;
    }

    public PhotoDB open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx, CommDB.DATABASE_NAME, null, CommDB.DB_VERSION);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deletedAllPhoto(String userId) {

        int doneDelete = 0;

        try {
            // A null userId deletes the whole table for all users; the return value is true only
            // if some row went.
            if (userId == null) {
                doneDelete = mDb.delete(PHOTO_TAB_NAME, null, null);
            } else {
                doneDelete = mDb.delete(PHOTO_TAB_NAME, USERID + "=?", new String[]{userId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return doneDelete > 0;
    }

    /**
     * result adds up the row ids returned by insert, each -1 on failure, so it is not a row count.
     * An empty list gives 0, and a row that throws adds nothing.
     */
    public long insertPhoto(List<Photo> photo, String userId) {
        long result = 0;
        for (int i = 0; i < photo.size(); i++) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(USERID, userId);
            initialValues.put(PHOTONAME, photo.get(i).getName());
            try {
                result += mDb.insert(PHOTO_TAB_NAME, null, initialValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public List<Photo> findPhotoByUserId(String userId) {
        List<Photo> list = new ArrayList<Photo>();

        // Rows come back newest first, and only the photo name is copied into each Photo; no rows
        // gives an empty list.
        Cursor mCursor = mDb.query(PHOTO_TAB_NAME, null, USERID + "=?", new String[]{userId}, null, null, ID + " DESC");

        if (mCursor.moveToFirst()) {
            do {
                Photo photo = new Photo();
                photo.setName(mCursor.getString(mCursor.getColumnIndexOrThrow(PHOTONAME)));
                list.add(photo);
            } while (mCursor.moveToNext());
        }

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }

        return list;
    }


}

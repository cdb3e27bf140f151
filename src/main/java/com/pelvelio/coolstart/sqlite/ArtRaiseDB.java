/*
 * Caches art-crowdfunding YcMicrofilm entries in artRaise_tab_name of the shared CommDB database,
 * using the same open, use, close order as AnnouncementDB. Two kinds of rows share the table: full
 * rows from insertArtRaise, and head rows from insertArtRaiseHead that carry only code and
 * headCover. selectYcMicrofilmList and selectHeadList read them back sorted by code descending,
 * and deleteAllRaiseData clears both kinds at once.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvelio.coolstart.common.pojo.YcMicrofilm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArtRaiseDB {

    public static final String ARTRAISE_TAB_NAME = "artRaise_tab_name";
    public static final String CODE = "code";                                   //拍段号
    public static final String COVER ="cover";
    public static final String NAME = "name";                                   //拍段名
    public static final String INTRO = "intro";
    public static final String SCORE = "score";
    public static final String PREYIELD = "preYield";
    public static final String COMPLETIONRATE = "completionRate";
    /**
     * Filled only by insertArtRaiseHead; full rows never set it.
     */
    public static final String HEADCOVER = "headCover";

    private final Context context;
    private DatabaseHelper mDbHelper;
    /**
     * Null until open is called; every data method uses it directly.
     */
    private SQLiteDatabase mDb;

    /**
     * The callbacks are empty, so the table must already exist in the database at
     * CommDB.DB_VERSION; this helper never creates it.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    public ArtRaiseDB(Context context) {
        this.context = context;
    }

    public ArtRaiseDB open() throws SQLException {
        mDbHelper = new DatabaseHelper(context, CommDB.DATABASE_NAME, null, CommDB.DB_VERSION);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }


    /**
     * 插入艺术众筹信息表List
     */
    public long insertArtRaise(List<YcMicrofilm> ycMicrofilmList){
        // Returns the sum of the row ids that insert reports, with -1 for each failed row, not a
        // row count; an empty list gives 0.
        long result = 0;
        for (int i = 0; i < ycMicrofilmList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(CODE, ycMicrofilmList.get(i).getCode());
            values.put(COVER, ycMicrofilmList.get(i).getCover());
            values.put(NAME, ycMicrofilmList.get(i).getName());
            // getDetail is stored in the intro column and read back through setDetail.
            values.put(INTRO, ycMicrofilmList.get(i).getDetail());
            values.put(SCORE, ycMicrofilmList.get(i).getScore());
            values.put(PREYIELD, ycMicrofilmList.get(i).getPreYield());
            values.put(COMPLETIONRATE, ycMicrofilmList.get(i).getCompletionRate());

            try {
                result += mDb.insert(ARTRAISE_TAB_NAME, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Writes head rows that hold only code and headCover and leave score and the other full-row
     * columns unset, which the SCORE IS NOT NULL filter in selectYcMicrofilmList relies on. The
     * return value sums row ids as insertArtRaise does.
     */
    public long insertArtRaiseHead(List<YcMicrofilm> headList){
        long result = 0;
        for (int i = 0; i < headList.size(); i++) {
            ContentValues values = new ContentValues();
            values.put(CODE,headList.get(i).getCode());
            values.put(HEADCOVER,headList.get(i).getCover());

            try {
                result += mDb.insert(ARTRAISE_TAB_NAME, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 删除所有众筹数据
     */
    public Boolean deleteAllRaiseData(){
        // A thrown exception leaves the count at 0, so false means either an empty table or a
        // failed delete; the result is a boxed Boolean.
        int doneDelete = 0;
        try {
            doneDelete = mDb.delete(ARTRAISE_TAB_NAME, null, null );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doneDelete > 0;
    }

    /**
     * 查询所有的艺术众筹信息
     *
     * @return List<YcMicrofilm>
     */
    public List<YcMicrofilm> selectYcMicrofilmList(){
        List<YcMicrofilm> list = new ArrayList<>();
        // Only the rows insertArtRaise stored: the head rows of insertArtRaiseHead have no score.
        Cursor cursor = mDb.query(ARTRAISE_TAB_NAME, null, SCORE + " IS NOT NULL", null, null, null,
                CODE + " DESC");
        if (cursor.moveToFirst()) {
            do {

                YcMicrofilm ycMicrofilm = new YcMicrofilm();
                ycMicrofilm.setCode(cursor.getString(cursor.getColumnIndexOrThrow(CODE)));
                ycMicrofilm.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
                ycMicrofilm.setCover(cursor.getString(cursor.getColumnIndexOrThrow(COVER)));
                ycMicrofilm.setDetail(cursor.getString(cursor.getColumnIndexOrThrow(INTRO)));
                // score, preYield and completionRate are parsed from strings, so a null preYield
                // or completionRate on a scored row, or any non-integer text, throws.
                ycMicrofilm.setScore(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(SCORE))));
                ycMicrofilm.setPreYield(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(PREYIELD))));
                ycMicrofilm.setCompletionRate(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(COMPLETIONRATE))));

                list.add(ycMicrofilm);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public List<YcMicrofilm> selectHeadList(){
        List<YcMicrofilm> headList = new ArrayList<>();
        // There is no filter here, so full rows from insertArtRaise come back too, and their cover
        // is null because they never set headCover.
        Cursor cursor = mDb.query(ARTRAISE_TAB_NAME, null, null, null, null, null,
                CODE + " DESC");
        if (cursor.moveToFirst()) {
            do {

                YcMicrofilm ycMicrofilm = new YcMicrofilm();
                ycMicrofilm.setCode(cursor.getString(cursor.getColumnIndexOrThrow(CODE)));
                ycMicrofilm.setCover(cursor.getString(cursor.getColumnIndexOrThrow(HEADCOVER)));

                headList.add(ycMicrofilm);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return headList;
    }

}

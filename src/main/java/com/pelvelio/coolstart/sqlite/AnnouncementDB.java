/*
 * Caches recruitment announcements in the announcement_tab_name table of the shared database named
 * by CommDB.DATABASE_NAME. Callers must call open before any other method, because it creates the
 * helper and the writable handle that insert, delete and query use, and call close afterwards.
 * insertAnnouncement flattens each Announcement, with its user id, professions string and
 * statistics, into one row. findAllAnnouncement rebuilds Announcement, AnnouncementStatistics and
 * Profession objects from those rows, ordered by createtime descending, and deletedAllAnnouncement
 * clears the cache.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.AnnouncementStatistics;
import com.pelvelio.coolstart.common.pojo.Profession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 招聘广告缓存数据库
 */
public class AnnouncementDB {

    /**
     * Null until open is called; every data method dereferences it.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private final Context mCtx;
    public static final String ANNOUNCEMENT_TAB_NAME="announcement_tab_name";
    public static final String ID="_id";
    public static final String USERID="userId";
    public static final String ANNId="annId";                     //招聘广告主键
    public static final String ANNTITLE="annTitle";
    public static final String ANNTIME="annTime";
    public static final String ENDTIME="announcementEndtime";
    public static final String ANNPRICE="annPrice";
    public static final String CONTENT="content";
    public static final String CREATETIME="createtime";
    public static final String ADDRESS="address";
    public static final String PROFESSION="professions";
    public static final String SIGNNUM="signNum";
    public static final String COMMENTNUM="commentNum";
    public static final String VISITNNM="visitNum";



    /**
     * Both callbacks are empty, so this helper never creates or alters tables; the table must
     * already exist in that database at CommDB.DB_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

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

    public AnnouncementDB(Context ctx) {
        this.mCtx = ctx;
    }


    public AnnouncementDB open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx,CommDB.DATABASE_NAME,null ,CommDB.DB_VERSION);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database it opened, but mDb still points at the closed handle,
     * so open must be called again before further use.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }



    /**
     * 将招聘广告存入数据库
     */
    public long insertAnnouncement(List<Announcement> announcementList) {
        // Sums the values insert returns, which are new row ids or -1 on failure, not a count:
        // rows that get ids 5 and 6 return 11, and an empty list returns 0.
        long result=0;
        for (int i = 0; i < announcementList.size(); i++) {
            ContentValues values = new ContentValues();
            // Every announcement needs a non-null user and statistics object; otherwise this line
            // throws outside the try, aborting the batch while rows already inserted stay.
            values.put(USERID, announcementList.get(i).getUser().getId());
            values.put(ANNId , announcementList.get(i).getId());
            values.put(ANNTITLE, announcementList.get(i).getTitle());
            values.put(ANNTIME, announcementList.get(i).getAnnouncementtime());
            values.put(ENDTIME, announcementList.get(i).getAnnouncementEndtime());
            values.put(ANNPRICE, announcementList.get(i).getPrice());
            values.put(CONTENT, announcementList.get(i).getContent());
            values.put(CREATETIME, announcementList.get(i).getCreatetime());
            values.put(ADDRESS, announcementList.get(i).getAddress());
            values.put(PROFESSION, announcementList.get(i).getProfessionStr());
            values.put(SIGNNUM, announcementList.get(i).getAnnouncementStatistics().getSignNum());
            values.put(COMMENTNUM, announcementList.get(i).getAnnouncementStatistics().getCommentNum());
            values.put(VISITNNM, announcementList.get(i).getAnnouncementStatistics().getVisitNum());
            try {
                // Only the insert is guarded: a failed row is printed and the loop goes on with
                // the next announcement.
                result += mDb.insert(ANNOUNCEMENT_TAB_NAME, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  result;

    }

    /**
     * 删除缓存文件中所有东西
     *
     **/
    public boolean deletedAllAnnouncement() {
        // A delete with no where clause removes every row and returns the count, so an already
        // empty table or a thrown exception both yield false.
        int doneDelete = 0;
        try {
            doneDelete = mDb.delete(ANNOUNCEMENT_TAB_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doneDelete > 0;
    }

    /**
     * 查询数据库中所有的招聘广告
     * @return  List<Announcement>
     */
    public List<Announcement> findAllAnnouncement() {
        List<Announcement> announcementList = new ArrayList<>();
        Cursor cursor=mDb.query(ANNOUNCEMENT_TAB_NAME, null, null, null, null, null, CREATETIME+" DESC");
        if(cursor.moveToFirst()){
            do{
                Announcement announcement = new Announcement();
                AnnouncementStatistics announcementStatistics = new AnnouncementStatistics();
                List<Profession> profes = new ArrayList<>();

                // Numeric columns are read as strings and parsed, so a null or non-numeric value
                // in annId, annPrice or the statistics columns throws and aborts the whole read.
                announcement.setId(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(ANNId))));
                // Only the user id is restored; the User object whose id was written is not
                // rebuilt.
                announcement.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(USERID)));
                announcement.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(ANNTITLE)));
                announcement.setAnnouncementtime(cursor.getString(cursor.getColumnIndexOrThrow(ANNTIME)));
                announcement.setPrice(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(ANNPRICE))));
                announcement.setContent(cursor.getString(cursor.getColumnIndexOrThrow(CONTENT)));
                announcement.setCreatetime(cursor.getString(cursor.getColumnIndexOrThrow(CREATETIME)));
                announcement.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(ADDRESS)));
                announcement.setAnnouncementEndtime(cursor.getString(cursor.getColumnIndexOrThrow(ENDTIME)));

                // professions holds a comma-separated list: a,b becomes two Profession objects
                // named a and b, and an empty string gives an empty list. Trailing commas are
                // dropped by split, and a null column throws.
                String professionStr = cursor.getString(cursor.getColumnIndexOrThrow(PROFESSION));
                if(!professionStr.equals("")){
                    String[] str = professionStr.split(",");
                    for (int i = 0; i < str.length; i++) {
                        Profession profession = new Profession();
                        profession.setName(str[i]);
                        profes.add(profession);
                    }
                }
                announcement.setProfessionList(profes);

                announcementStatistics.setSignNum(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(SIGNNUM))));
                announcementStatistics.setCommentNum(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(COMMENTNUM))));
                announcementStatistics.setVisitNum(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(VISITNNM))));

                announcement.setAnnouncementStatistics(announcementStatistics);

                announcementList.add(announcement);

            }while(cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return  announcementList;
    }



}

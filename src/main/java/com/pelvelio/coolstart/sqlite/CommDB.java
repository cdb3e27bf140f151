/*
 * Owns the shared SQLite file "coolstart" at schema version 2 and is where all seven tables are
 * created and rebuilt. ContactDB, DiscoverDB and GroupDB open the same file and version through
 * their own helpers, whose onCreate and onUpgrade do nothing. Their tables therefore exist only
 * after this helper's callbacks have run. On a fresh install, CommDB.open() must reach the file
 * before any of them does.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class CommDB {
	// 版本号
	public static final int DB_VERSION = 2;

	// 数据库名称
	public static final String DATABASE_NAME = "coolstart";

	private final Context context;

	private DatabaseHelper DBHelper;

	private SQLiteDatabase db;

	// 创建表-联系人表-1
	private static final String CREATE_CONTACT_TAB_NAME = "CREATE TABLE IF NOT EXISTS contact_tab_name(_id integer primary key,userid varchar,"
			+ "name varchar,professions varchar,imgurl varchar,type varchar,idVip varchar,cellIphone varchar,signature integer)";

	// 创建表-群组表-2
	private static final String CREATE_GROUP_TAB_NAME = "CREATE TABLE IF NOT EXISTS group_tab_name(_id integer primary key,groupid varchar,"
			+ "type varchar,groupname varchar,groupimgurl varchar)";

	// 创建表-信息表-3
	private static final String CREATE_MSG_TAB_NAME = "CREATE TABLE IF NOT EXISTS msg_tab_name(_id integer primary key,userid varchar,"
			+ "name varchar,msgcontext varchar,time varchar,type varchar,msgType varchar,belongToUserId varchar,imgurl varchar)";

	// 创建表-发现表-4
	private static final String CREATE_DISCOVER_TAB_NAME = "CREATE TABLE IF NOT EXISTS discover_tab_name(_id integer primary key,userId varchar,"
			+ "discoverId varchar,userIcon varchar,userNickName varchar,professions varchar,praiseCount varchar,commentCount varchar,"
			+ "time varchar,cover varchar)";

	// 创建表-公告表-5
	private static final String ANNOUNCEMENT_MSG_TAB_NAME = "CREATE TABLE IF NOT EXISTS announcement_tab_name(_id integer primary key,userId varchar,"
			+ "annId varchar,annTitle varchar,annTime varchar,annPrice varchar,announcementEndtime varchar,content varchar,createtime varchar,address varchar,professions varchar,"
			+ "signNum varchar,commentNum varchar,visitNum varchar)";
	
	// 创建表-照片表-6
	private static final String CREATE_PHOTO_TAB_NAME = "CREATE TABLE IF NOT EXISTS photo_tab_name(_id integer primary key,userId varchar,"
			+ "photoName varchar)";

	// 创建表-艺筹表-7
	private static final String CREATE_ARTRAISE_TAB_NAME = "CREATE TABLE IF NOT EXISTS " + ArtRaiseDB.ARTRAISE_TAB_NAME
			+ "(_id integer primary key,code varchar,cover varchar,name varchar,intro varchar,score varchar,"
			+ "preYield varchar,completionRate varchar,headCover varchar)";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs once, when the file has no schema yet; IF NOT EXISTS makes each statement a no-op
		 * if its table is already there.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CONTACT_TAB_NAME);
			db.execSQL(CREATE_GROUP_TAB_NAME);
			db.execSQL(CREATE_MSG_TAB_NAME);
			db.execSQL(CREATE_DISCOVER_TAB_NAME);
			db.execSQL(ANNOUNCEMENT_MSG_TAB_NAME);
			db.execSQL(CREATE_PHOTO_TAB_NAME);
			db.execSQL(CREATE_ARTRAISE_TAB_NAME);
		}

		/**
		 * Rebuilds rather than migrates, so every row in all seven tables is lost. The drops run
		 * before the creates so that each table comes back with the current column list.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE " + ContactDB.CONTACT_TAB_NAME);
			db.execSQL("DROP TABLE " + GroupDB.GROUP_TAB_NAME);
			db.execSQL("DROP TABLE msg_tab_name");
			db.execSQL("DROP TABLE " + DiscoverDB.DISCOVER_TAB_NAME);
			db.execSQL("DROP TABLE announcement_tab_name");
			db.execSQL("DROP TABLE photo_tab_name");
			db.execSQL("DROP TABLE IF EXISTS " + ArtRaiseDB.ARTRAISE_TAB_NAME);
			
			db.execSQL(CREATE_CONTACT_TAB_NAME);
			db.execSQL(CREATE_GROUP_TAB_NAME);
			db.execSQL(CREATE_MSG_TAB_NAME);
			db.execSQL(CREATE_DISCOVER_TAB_NAME);
			db.execSQL(ANNOUNCEMENT_MSG_TAB_NAME);
			db.execSQL(CREATE_PHOTO_TAB_NAME);
			db.execSQL(CREATE_ARTRAISE_TAB_NAME);
		}
	}

	/**
	 * Only builds the helper; the file is not opened or created until open().
	 */
	public CommDB(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context, DATABASE_NAME, null, DB_VERSION);
	}

	/**
	 * getWritableDatabase is the call that triggers onCreate or onUpgrade when needed; returning
	 * this lets callers chain new CommDB(ctx).open().
	 */
	public CommDB open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper's database; further use needs another open().
	 */
	public void close() {
		DBHelper.close();
	}

}

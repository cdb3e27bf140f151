/*
 * Stores Dynamic objects in discover_tab_name, one row per item, and copies each author's fields
 * into that row. insertDiscover writes a batch, deletedAllDiscover empties the table, and
 * findAllDynamic rebuilds Dynamic and User objects, latest time first. open() must run before any
 * of these, since they all use the mDb handle it sets. The table itself is created by CommDB.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvelio.coolstart.common.pojo.Dynamic;
import com.pelvelio.coolstart.common.pojo.DynamicStatistics;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DiscoverDB {

	public static final String DISCOVER_TAB_NAME = "discover_tab_name";

	// 列名
	public static final String ID = "_id";

	public static final String USERID = "userId";

	public static final String DISCOVERId = "discoverId";

	public static final String USERICON = "userIcon";

	public static final String USERNICKNAME = "userNickName";

	public static final String PROFESSION = "professions";

	public static final String PRAISECOUNT = "praiseCount";

	public static final String COMMENTCOUNT = "commentCount";

	public static final String TIME = "time";

	public static final String COVER = "cover";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	/**
	 * Both callbacks are empty because CommDB's helper creates and upgrades the table on the
	 * shared file.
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

	public DiscoverDB(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * 创建数据
	 */
	public long insertDiscover(List<Dynamic> dynamic) {
		// Adds up the value returned by each insert. Those values are row ids, or -1 on failure,
		// so rows 7 and 8 give 15 rather than a count; an insert that throws adds nothing.
		long insertResult = 0;
		for (int i = 0; i < dynamic.size(); i++) {
			ContentValues initialValues = new ContentValues();
			// Null list entries are skipped and produce no row.
			if (dynamic.get(i) != null) {
				initialValues.put(USERID, dynamic.get(i).getUserId());
				initialValues.put(USERICON, dynamic.get(i).getUser()
						.getIcon());
				initialValues.put(DISCOVERId, dynamic.get(i).getId());
				initialValues.put(USERNICKNAME, dynamic.get(i).getUser()
						.getNickName());
				initialValues.put(PROFESSION, dynamic.get(i).getUser()
						.getProfessionStr());
				// Without statistics, the praise and comment columns are not put and are stored as
				// NULL.
				if (dynamic.get(i).getDynamicStatistics() != null) {
					initialValues.put(PRAISECOUNT, dynamic.get(i)
							.getDynamicStatistics().getPraiseNum());
					initialValues.put(COMMENTCOUNT, dynamic.get(i)
							.getDynamicStatistics().getCommentNum());
				}
				initialValues.put(TIME, dynamic.get(i).getCreatetime());
				initialValues.put(COVER, dynamic.get(i).getCover());
				try {
					insertResult += mDb
							.insert(DISCOVER_TAB_NAME, null, initialValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return insertResult;
	}

	public boolean deletedAllDiscover() {
		int doneDelete = 0;
		try {
			// A null where clause removes every row; the result is false when the table was
			// already empty.
			doneDelete = mDb.delete(DISCOVER_TAB_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doneDelete > 0;
	}

	/**
	 * 查询所有的动态(按时间降序)
	 * 
	 * @return
	 */
	public List<Dynamic> findAllDynamic() {
		List<Dynamic> allDynamicList = new ArrayList<Dynamic>();
		// time is a varchar, so DESC orders the stored strings as text, and that follows
		// chronology only if the stored format sorts that way.
		Cursor cursor = mDb.query(DISCOVER_TAB_NAME, null, null, null, null,
				null, TIME + " DESC");
		if (cursor.moveToFirst()) {
			do {
				List<Profession> proList = new ArrayList<Profession>();
				Dynamic dynamic = new Dynamic();
				User user = new User();
				user.setId(cursor.getString(cursor
						.getColumnIndexOrThrow(USERID)));
				// The discover id is stored as text and parsed back to a long here.
				dynamic.setId(Long.parseLong(cursor.getString(cursor
						.getColumnIndexOrThrow(DISCOVERId))));
				dynamic.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow(USERID)));

				user.setIcon(cursor.getString(cursor
						.getColumnIndexOrThrow(USERICON)));
				user.setNickName(cursor.getString(cursor
						.getColumnIndexOrThrow(USERNICKNAME)));
				String proStr = cursor.getString(cursor
						.getColumnIndexOrThrow(PROFESSION));
				if (!proStr.equals("")) {
					String[] professionStr = proStr.split(",");
					for (int i = 0; i < professionStr.length; i++) {
						Profession pro = new Profession();
						pro.setName(professionStr[i]);
						proList.add(pro);
					}
				}
				user.setMyProfessions(proList);
				dynamic.setUser(user);
				// Stored counts are not read back: each rebuilt item gets a new, empty
				// DynamicStatistics even though praiseCount and commentCount are in the row.
				DynamicStatistics ds = new DynamicStatistics();
				dynamic.setDynamicStatistics(ds);
				dynamic.setCover(cursor.getString(cursor
						.getColumnIndexOrThrow(COVER)));
				dynamic.setCreatetime(cursor.getString(cursor
						.getColumnIndexOrThrow(TIME)));

				allDynamicList.add(dynamic);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return allDynamicList;
	}

	/**
	 * Builds a new helper on CommDB's file name and version, then opens it for writing.
	 */
	public DiscoverDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx, CommDB.DATABASE_NAME, null,
				CommDB.DB_VERSION);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Null check covers close() being called before open().
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
}

/*
 * Stores Group objects in group_tab_name, which CommDB creates, and uses the groupid column as the
 * lookup key. Groups are inserted one at a time, listed by type, looked up or deleted by groupid,
 * and partly updated in place, while deletedAllGroup clears the table. The integer group type is
 * stored as its decimal string and parsed back with Integer.parseInt on read. open() must come
 * first, because each method uses the mDb handle it assigns.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvelio.coolstart.common.pojo.Group;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupDB {
	public static final String GROUP_TAB_NAME = "group_tab_name";

	// 列名
	public static final String ID = "_id";

	public static final String GROUPID = "groupid";

	public static final String TYPE = "type";

	public static final String GROUPNAME = "groupname";
	
	public static final String GROUPIMGURL = "groupimgurl";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;

	/**
	 * Empty callbacks: schema creation and upgrade are left to CommDB's helper on the same file.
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

	public GroupDB(Context ctx) {
		mCtx = ctx;
	}

	
	/**
	 * 打开数据库
	 */
	public GroupDB open() throws SQLException
    {
		// Opens the shared file with CommDB's name and version, so CommDB's onCreate and onUpgrade
		// govern the table layout.
		mDbHelper = new DatabaseHelper(mCtx, CommDB.DATABASE_NAME, null, CommDB.DB_VERSION);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
	
	/**
	 * 关闭数据库
	 */
	public void close()
    {
        if(mDbHelper != null){
        	mDbHelper.close();
        }
    }
	
	/**
	 * 插入一个群
	 */
	public long insertGroup(com.pelvelio.coolstart.common.pojo.Group  group){
			// 0 means the insert threw; otherwise this is the new row id, or -1 if SQLite rejected
			// the row.
			long insertResult = 0;
			ContentValues initialValues = new ContentValues();
			initialValues.put(GROUPID, group.getId());
			// Example: type 2 is stored as "2", which findAllContact("2") then matches.
			initialValues.put(TYPE, String.valueOf(group.getType()));
			initialValues.put(GROUPNAME, group.getName());
			initialValues.put(GROUPIMGURL, group.getIcon());
			try{
				insertResult = mDb.insert(GROUP_TAB_NAME, null, initialValues);
			}catch(Exception e){
				e.printStackTrace();
			}
			return insertResult;
	} 
	
	/**
	 * 删除所有的群聊
	 * @return
	 */
	public boolean deletedAllGroup() {
		// False for an empty table as well as for a caught exception.
		int doneDelete = 0;
		try{
			doneDelete = mDb.delete(GROUP_TAB_NAME,null,null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return doneDelete > 0;
	}
	
	
	/**
	 * Matches on the groupid column and returns true if any row was removed.
	 */
	public boolean deleteTicketByName(String groupID) {
		String[] tName = {groupID};
		int isDelete = mDb.delete(GROUP_TAB_NAME, GROUPID + "=?", tName);
		return isDelete>0;
	}
	
	/**
	 * 按类型查找出所有的群组
	 * @return
	 */
	public List<com.pelvelio.coolstart.common.pojo.Group> findAllContact(String type) {
		List<com.pelvelio.coolstart.common.pojo.Group> allgroupList = new ArrayList<com.pelvelio.coolstart.common.pojo.Group>();
		// No ORDER BY, so rows come back in whatever order SQLite returns them.
		Cursor cursor = mDb.query(GROUP_TAB_NAME, null, TYPE + "=?", new String[] { type }, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {
				com.pelvelio.coolstart.common.pojo.Group group = new com.pelvelio.coolstart.common.pojo.Group();
				group.setId(cursor.getString(cursor.getColumnIndexOrThrow(GROUPID)));
				group.setType(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(TYPE))));
				group.setName(cursor.getString(cursor.getColumnIndexOrThrow(GROUPNAME)));
				group.setIcon(cursor.getString(cursor.getColumnIndexOrThrow(GROUPIMGURL)));

				allgroupList.add(group);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return allgroupList;
	}
	
	/**
	 * 根据id查询
	 * @param groupId
	 * @return
	 */
	public com.pelvelio.coolstart.common.pojo.Group  findGroupById(String groupId) {
		// If groupid repeats, the last matching row wins; the result is null when nothing matches.
		Cursor cursor = mDb.query(GROUP_TAB_NAME, null, GROUPID + "=?",
				new String[] { groupId }, null, null, null);
		com.pelvelio.coolstart.common.pojo.Group group = null;
		if (cursor.moveToFirst()) {
			do {
				group = new com.pelvelio.coolstart.common.pojo.Group();
				group.setId(cursor.getString(cursor.getColumnIndexOrThrow(GROUPID)));
				group.setType(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(TYPE))));
				group.setName(cursor.getString(cursor.getColumnIndexOrThrow(GROUPNAME)));
				group.setIcon(cursor.getString(cursor.getColumnIndexOrThrow(GROUPIMGURL)));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return group;
	}
	
	/**
	 * 根据id修改
	 * 
	 * @param group
	 */
	public void updateGroupById(com.pelvelio.coolstart.common.pojo.Group group) {
		long updateResult = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(GROUPID, group.getId());
		// A null name or icon is left out of the update, so the stored value is kept; type is
		// never changed here.
		if(group.getName() != null){
			initialValues.put(GROUPNAME, group.getName());
		}
		if(group.getIcon() != null){
			initialValues.put(GROUPIMGURL, group.getIcon());
		}
        try {
			// update returns how many rows matched the groupid, and that count is only logged.
			updateResult = mDb.update(GROUP_TAB_NAME, initialValues, GROUPID+" =?", new String[] { group.getId() });
			Log.e("", String.valueOf(updateResult));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Stores and reads contact rows in contact_tab_name, a table created by CommDB, converting between
 * User objects and flat columns. Callers must call open() first, because every query and write
 * goes through the mDb handle it sets, and should call close() afterwards. The type column keeps
 * separate contact lists apart: inserts, bulk deletes and full listings all use the type string
 * passed in, while single deletes are limited to type "0". Professions are read back by splitting
 * the stored string on commas into Profession objects.
 */
package com.pelvelio.coolstart.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.common.pojo.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactDB {
	public static final String CONTACT_TAB_NAME = "contact_tab_name";

	// 列名
	public static final String ID = "_id";

	public static final String UID = "userid";

	public static final String NAME = "name";

	public static final String TYPE = "type";

	public static final String PROFESSION = "professions";
	
	public static final String IMGURL = "imgurl";
	
	public static final String ISVIP = "idVip";
	
	public static final String SIGNATURE = "signature";
	
	public static final String CELLIPHONE = "cellIphone";

	/**
	 * Assigned by open(); null until then, so any other method called first fails on it.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;
	
	/**
	 * Values written to the type column; deleteTicketByUserId removes only rows whose type equals
	 * notFriends.
	 */
	public final String notFriends="0";
	public final String yesFriends="1";

	/**
	 * Opens the shared file without creating anything, because the tables come from CommDB's
	 * helper; both callbacks are left empty.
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

	public ContactDB(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * 创建数据
	 */
	public long insertContact(User contact, String type) {
		// Stays 0 if insert throws. Otherwise SQLiteDatabase.insert returns the new row id, or -1
		// when it fails without throwing.
		long insertResult = 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, contact.getNickName());
		initialValues.put(UID, contact.getId());
		initialValues.put(PROFESSION, contact.getProfessionStr());
		initialValues.put(SIGNATURE, contact.getSignature());
		initialValues.put(IMGURL, contact.getIcon());
		initialValues.put(TYPE, type);
		// Null and false both store "0", and true stores "1"; findAllContact turns "1" back into
		// true.
		initialValues.put(ISVIP, contact.getIsVip()==null ? "0":(contact.getIsVip() ? "1":"0"));
		initialValues.put(CELLIPHONE, contact.getCellphone());
		try {
			insertResult = mDb.insert(CONTACT_TAB_NAME, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertResult;
	}
	
	
	
	/**
	 * True only when at least one row of that type was removed; an empty match or a caught
	 * exception both give false.
	 */
	public boolean deletedAllContact(String type) {
		int doneDelete = 0;
		try{
			doneDelete = mDb.delete(CONTACT_TAB_NAME,TYPE+"=?", new String[] {type});
		}catch(Exception e){
			e.printStackTrace();
		}
		return doneDelete > 0;
	}
	
	

	/**
	 * 根据userid，删除一条联系人记录
	 * 
	 * @param userID
	 * @return
	 */
	public boolean deleteTicketByUserId(String userID) {
		// Example: userID "42" deletes only rows with userid "42" and type "0", so a row for the
		// same user stored with type "1" stays.
		String[] tName = { userID, notFriends };
		int isDelete = mDb.delete(CONTACT_TAB_NAME, "userid=? and type =?", tName);
		return isDelete > 0;
	}

	/**
	 * 查询所有的联系人
	 * 
	 * @return
	 */
	public List<User> findAllContact(String type) {
		List<User> allContactList = new ArrayList<User>();
		// Returns rows with the highest _id first.
		Cursor cursor = mDb.query(CONTACT_TAB_NAME, null, TYPE + "=?", new String[]{type}, null, null, ID + " DESC");
		if (cursor.moveToFirst()) {
			do {
				User contact = new User();
				List<Profession> proList = new ArrayList<Profession>();
				contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(UID)));
				contact.setNickName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
				String proStr = cursor.getString(cursor.getColumnIndexOrThrow(PROFESSION));
				// An empty string gives an empty profession list; "a,b" gives two Profession
				// objects named "a" and "b".
				if(!proStr.equals("")){
					String[] professionStr = proStr.split(",");
					for(int i = 0 ; i < professionStr.length ; i++){
						Profession pro = new Profession();
						pro.setName(professionStr[i]);
						proList.add(pro);
					}
				}
				// Any stored value other than "1" reads back as false.
				contact.setIsVip(cursor.getString(cursor.getColumnIndexOrThrow(ISVIP)).equals("1") ? true : false);
				contact.setMyProfessions(proList);
				contact.setIcon(cursor.getString(cursor.getColumnIndexOrThrow(IMGURL)));
				contact.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(SIGNATURE)));
				contact.setCellphone(cursor.getString(cursor.getColumnIndexOrThrow(CELLIPHONE)));
				
				allContactList.add(contact);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return allContactList;
	}
	
	/**
	 * 根据Id查询用户
	 * @param userId
	 * @return
	 */
	public User findUserById(String userId){
		// If several rows share the userid, the loop replaces user on each row and the last row
		// wins; with no row the result is null. Unlike findAllContact, this method does not set
		// isVip.
		Cursor cursor = mDb.query(CONTACT_TAB_NAME, null, UID + "=?", new String[]{userId}, null, null, null);
		User user = null;
		if (cursor.moveToFirst()) {
			do {
				user = new User();
				List<Profession> proList = new ArrayList<Profession>();
				user.setId(userId);
				user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
				user.setIcon(cursor.getString(cursor.getColumnIndexOrThrow(IMGURL)));
				user.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(SIGNATURE)));
				user.setCellphone(cursor.getString(cursor.getColumnIndexOrThrow(CELLIPHONE)));
				String proStr = cursor.getString(cursor.getColumnIndexOrThrow(PROFESSION));
				if(!proStr.equals("")){
					String[] professionStr = proStr.split(",");
					for(int i = 0 ; i < professionStr.length ; i++){
						Profession pro = new Profession();
						pro.setName(professionStr[i]);
						proList.add(pro);
					}
				}
				user.setMyProfessions(proList);
			} while(cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return user;
	}

	/**
	 * 打开数据库
	 * 
	 * @return
	 * @throws SQLException
	 */
	public ContactDB open() throws SQLException {
		// Each call builds a new helper on CommDB's file name and version, so CommDB's schema
		// rules decide what tables exist.
		mDbHelper = new DatabaseHelper(mCtx, CommDB.DATABASE_NAME, null,
				CommDB.DB_VERSION);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	
	/**
	 * 根据id修改
	 * @param user
	 */
	public void updateById (User user){
		// Only nickname, icon and signature change; profession, type, VIP flag and phone keep
		// their stored values. Every row with this userid is updated, whatever its type.
		ContentValues cv = new ContentValues();
		cv.put(NAME, user.getNickName());
		cv.put(IMGURL, user.getIcon());
		cv.put(SIGNATURE, user.getSignature());
		
		String[] args = { String.valueOf(user.getId())};
		mDb.update(CONTACT_TAB_NAME, cv, UID + "=?", args);
	}
}

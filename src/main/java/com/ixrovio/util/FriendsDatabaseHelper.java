/*
 * Opens the fixed database file chat.db and offers the message-table operations of DatabaseHelper:
 * existence check, on-demand creation, insert, highest CHAT_ID, paged or by-ID select, and drop.
 * TABLENAME is static, so each two-argument construction overwrites it for all instances; only the
 * onCreate log reads it. select builds its row maps inline, and tabIsExist again uses the helper's
 * own readable database, not the caller's.
 */
package com.ixrovio.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsDatabaseHelper extends SQLiteOpenHelper{
	private final static String DBNAME = "chat.db" ;
	private static String TABLENAME = null;
	
	private static final int VERSION = 1;
	
	/**
	 * Every instance, with either constructor, opens the same chat.db at version 1.
	 */
	public FriendsDatabaseHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	
	
	public FriendsDatabaseHelper(Context context, String tablename) {
		super(context, DBNAME, null, VERSION);
		// Because the field is static, the most recently constructed instance sets the name every
		// instance logs.
		TABLENAME = tablename;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("====DatabaseHelper==", "=TABLENAME=="+TABLENAME);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * A null name, an exception or a missing sqlite_master entry all give false.
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String sql = "select count(*)as c from sqlite_master where type = 'table' and name = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}
	
	public void createTable(SQLiteDatabase db, String table) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ table 
				+ " (CHAT_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ID TEXT,MEMBER_ID TEXT,RECEIVE_ID TEXT,IS_GROUP TEXT, CONTENT TEXT,"
				+ "TYPE VARCHAR(2), CREATE_TIME TEXT,IS_LOAD VARCHAR(2),"
				+ "RECORD_TIME VARCHAR(3))");
	}


	/**
	 * Skips the row when the table is missing, so create it first, for example through selectMaxId
	 * or select.
	 */
	public void insert(SQLiteDatabase db, String table, String id, 
		String member_id, String reveive_id, String is_group,
		String contents, String type, String createTime,
		String isload, String recordTime) {
		if (this.tabIsExist(table)) {
			db.execSQL("INSERT INTO "
					+ table
					+ "(ID,MEMBER_ID, RECEIVE_ID,IS_GROUP,CONTENT,TYPE,CREATE_TIME,IS_LOAD,RECORD_TIME) "
					+ "VALUES (?,?,?,?,?,?,?,?,?)",
					new Object[] { id, member_id, reveive_id, is_group, contents, type, createTime, isload, recordTime });
		}
	}

	/**
	 * "0,1" limits the query to one row, so the result is the largest CHAT_ID, or 0 when the table
	 * is empty.
	 */
	public int selectMaxId(SQLiteDatabase db, String table) {
		if (!this.tabIsExist(table)) {
			this.createTable(db, table);
		}
		Cursor cursor = db.query(table, new String[] { "CHAT_ID" }, null,
				null, null, null, "CHAT_ID DESC", "0,1");
		String chatId = null;
		while (cursor.moveToNext()) {
			chatId = cursor.getString(0);
		}
		cursor.close();
		return chatId == null ? 0 : Integer.parseInt(chatId);
	}

	/**
	 * Skips offset rows and returns up to count, ordered newest first by CREATE_TIME as text.
	 * The list is null only when the cursor is null, and rows that fail JSON parsing are dropped.
	 */
	public List<Map<String, JSONObject>> select(SQLiteDatabase db, String table, int offset, int count, String id) {
		if (!this.tabIsExist(table)) {
			this.createTable(db, table);
		}
		Cursor cursor = null;
		// With no id the query pages by CREATE_TIME as text; with an id it takes the first
		// matching row, with no ordering.
		if (id == null) {
			cursor = db.query(
					table,
					new String[] { "CHAT_ID,ID,MEMBER_ID,RECEIVE_ID,IS_GROUP,CONTENT,TYPE,CREATE_TIME,IS_LOAD,RECORD_TIME" },
					null, null, null, null, "CREATE_TIME DESC", offset + ","
							+ count);
		} else {
			cursor = db.query(
					table,
					new String[] { "CHAT_ID,ID,MEMBER_ID,RECEIVE_ID,IS_GROUP,CONTENT,TYPE,CREATE_TIME,IS_LOAD,RECORD_TIME" },
					"ID=?", new String[] { id }, null, null, null, "0,1");
		}
		// The list starts empty and becomes null only when no cursor is returned.
		List<Map<String, JSONObject>> list = new ArrayList<Map<String, JSONObject>>();
		if(cursor == null){
			list = null;
		}else{
			while (cursor.moveToNext()) {
				Map<String, JSONObject> map = new HashMap<String, JSONObject>();
				Map<String, String> mapStr = new HashMap<String, String>();
				try {
					String CHATID = cursor.getString(0);
					String ID = cursor.getString(1);
					String MEMBER_ID = cursor.getString(2);
					String RECEIVE_ID = cursor.getString(3);
					String IS_GROUP = cursor.getString(4);
					String contents = cursor.getString(5);
					String TYPE = cursor.getString(6);
					String CREATE_TIME = cursor.getString(7);
					String IS_LOAD = cursor.getString(8);
					String RECORD_TIME = cursor.getString(9);
					mapStr.put("chat_id", CHATID);
					mapStr.put("id", ID);
					mapStr.put("member_id", MEMBER_ID);
					mapStr.put("receive_id", RECEIVE_ID);
					mapStr.put("is_group", IS_GROUP);
					mapStr.put("content", contents);
					mapStr.put("type", TYPE);
					mapStr.put("create_time", CREATE_TIME);
					mapStr.put("is_load", IS_LOAD);
					mapStr.put("record_time", RECORD_TIME);
					Gson gson = new Gson();
					String json = gson.toJson(mapStr);
					if (json != null && json.length() > 0) {
						JSONObject jsonObject = new org.json.JSONObject(json);
						map.put(ID, jsonObject);
						// Inserting at index 0 reverses the cursor order: rows with CREATE_TIME
						// "3", "2", "1" end up as "1", "2", "3".
						list.add(0, map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}

		return list;
	}
	
	public void deleteTable(SQLiteDatabase db, String table) {
		if (this.tabIsExist(table)) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
	}

}

/*
 * Stores chat messages, per-member chat-list summaries and friend JSON blobs in SQLite, and reads
 * them back as lists of single-entry maps from a row key to an org.json JSONObject. Message tables
 * take any caller-given name and share one fixed schema, created on demand. CHAT_LIST and
 * FRIENDS_LIST are fixed tables. Most methods write through the SQLiteDatabase the caller passes,
 * but existence checks go through tabIsExist, which opens this helper's own readable database.
 * Reads copy each row into a string map, serialize it with Gson and parse the text back into a
 * JSONObject.
 */
package com.ixrovio.util;

import android.content.ContentValues;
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

public class DatabaseHelper extends SQLiteOpenHelper{
	private static String DBNAME = null;
	private static final int VERSION = 1;
	/**
	 * dbname selects the database file; every instance opens at VERSION 1, so onUpgrade is not
	 * reached while that constant stays 1.
	 */
	public DatabaseHelper(Context context, String dbname) {
		super(context, dbname, null, VERSION);
	}
	
	/**
	 * Runs only when the database file is first created and only logs, so every table comes from
	 * the create methods below.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("====DatabaseHelper==", "=DBNAME=="+DBNAME);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Counts sqlite_master entries of type table with the trimmed name. A null name returns false
	 * without opening the database, and any exception, including failure to open it, also yields
	 * false.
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
	
	/**
	 * CHAT_ID is the autoincrementing key; the other columns have text affinity, so times, types
	 * and flags are stored and compared as strings. IF NOT EXISTS makes a repeated call a no-op.
	 */
	public void createTable(SQLiteDatabase db, String table) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ table 
				+ " (CHAT_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ID TEXT,MEMBER_ID TEXT,RECEIVE_ID TEXT,IS_GROUP TEXT, CONTENT TEXT,"
				+ "TYPE VARCHAR(2), CREATE_TIME TEXT,IS_LOAD VARCHAR(2),"
				+ "RECORD_TIME VARCHAR(3))");
	}

	/**
	 * The row is written only if the table already exists and is dropped otherwise, so create the
	 * table first (selectMaxId, select and selectACache do). SQLite assigns CHAT_ID.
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
	 * Sets ID, CREATE_TIME and IS_LOAD on the row whose CHAT_ID equals chatid. A null argument
	 * writes NULL into that column, and the table's existence is not checked first.
	 */
	public void update(SQLiteDatabase db, String table, String id, String chatid, String createTime, String isLoad) {
		ContentValues values = new ContentValues();
		values.put("ID", id);
		values.put("CREATE_TIME", createTime);
		values.put("IS_LOAD", isLoad);
		db.update(table, values, "CHAT_ID=?", new String[]{chatid});
	}
	
	
	/**
	 * Rewrites CONTENT on every row whose ID matches; ID is not unique in the schema, so several
	 * rows can change at once.
	 */
	public void update(SQLiteDatabase db, String table, String id, String content) {
		ContentValues values = new ContentValues();
		values.put("CONTENT", content);
		db.update(table, values, "ID=?", new String[]{id});
	}

	/**
	 * Creates the table if needed, then reads the largest CHAT_ID, or 0 when the table is empty.
	 * The limit "0,1" means offset 0 and one row, so the loop runs at most once; rows with CHAT_ID
	 * 3, 7 and 5 give 7.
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
	 * offset=20, count=10 skips the 20 newest rows by CREATE_TIME and returns the next 10.
	 * CREATE_TIME is TEXT, so the order is by string comparison.
	 */
	public List<Map<String, JSONObject>> select(SQLiteDatabase db, String table, int offset, int count, String id) {
		if (!this.tabIsExist(table)) {
			this.createTable(db, table);
		}
		Cursor cursor = null;
		// Without an id this is the paged query; with an id it is the first row whose ID matches,
		// in no set order because no ORDER BY is given.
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
		// The result is null only when no cursor comes back; a query with no rows gives an empty
		// list.
		List<Map<String, JSONObject>> list = null;
		if(cursor == null){
			return list;
		}
		// getList reverses the cursor order, so a page read newest first comes back oldest first.
		list = getList(cursor);
		cursor.close();
		return list;
	}
	
	/**
	 * Works like select, but the paged query keeps only rows whose TYPE is greater than where,
	 * compared as text. With where "2", TYPE "3" is kept and "10" is not, since '1' sorts before
	 * '2'. The id branch ignores where.
	 */
	public List<Map<String, JSONObject>> selectACache(SQLiteDatabase db, String table, int offset, int count, String id,
			String where) {
		if (!this.tabIsExist(table)) {
			this.createTable(db, table);
		}
		Cursor cursor = null;
		if (id == null) {
			cursor = db.query(
					table,
					new String[] { "CHAT_ID,ID,MEMBER_ID,RECEIVE_ID,IS_GROUP,CONTENT,TYPE,CREATE_TIME,IS_LOAD,RECORD_TIME" },
					"TYPE>?", new String[]{where} , null,null, "CREATE_TIME DESC", offset + ","
							+ count);
		} else {
			cursor = db.query(
					table,
					new String[] { "CHAT_ID,ID,MEMBER_ID,RECEIVE_ID,IS_GROUP,CONTENT,TYPE,CREATE_TIME,IS_LOAD,RECORD_TIME" },
					"ID=?", new String[] { id }, null, null, null, "0,1");
		}
		List<Map<String, JSONObject>> list = null;
		if(cursor == null){
			return list;
		}
		list = getList(cursor);
		cursor.close();
		return list ;
	}

	/**
	 * Each row becomes a map holding one entry: the row's ID mapped to a JSONObject of all ten
	 * columns under lowercase keys. Rows go in at index 0, so cursor rows A, B, C give the list C,
	 * B, A. A row whose JSON fails to parse is skipped and its stack trace printed.
	 */
	private List<Map<String, JSONObject>> getList(
			Cursor cursor) {
		List<Map<String, JSONObject>> list = new ArrayList<Map<String, JSONObject>>();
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
					list.add(0, map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	
	/**
	 * updateChatList, deleteChatListById and the memberId lookup all match on MEMBER_ID, which the
	 * schema does not make unique. If the same member is inserted twice, those calls act on both
	 * rows.
	 */
	public void createChatListTable(SQLiteDatabase db) {
		if (!this.tabIsExist("CHAT_LIST")) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ "CHAT_LIST"
					+ " (CHAT_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " MEMBER_ID TEXT,"
					+ " COUNT TEXT," 
					+ " CONTENT TEXT," 
					+ " TYPE VARCHAR(2),"
					+ " CREATE_TIME TEXT,"
					+ " TIME TEXT,"
					+ "IS_ATTEN VARCHAR(2),"
					+ " MEMBER_NAME TEXT,"
					+ " MEMBER_AVATAR TEXT)");
		}
	}
	
	/**
	 * Writes only when CHAT_LIST already exists and does not create it, so call
	 * createChatListTable first.
	 */
	public void insertChatList(SQLiteDatabase db, String member_id,
			String count, String content, String type, String create_time,
			String time, String is_atten, String memberName, String memberAvatar) {
		if (this.tabIsExist("CHAT_LIST")) {
			db.execSQL("INSERT INTO "
					+ "CHAT_LIST"
					+ "(MEMBER_ID, COUNT, CONTENT, TYPE, CREATE_TIME, TIME, IS_ATTEN, MEMBER_NAME, MEMBER_AVATAR) "
					+ "VALUES (?,?,?,?,?,?,?,?,?)",
					new Object[] { member_id, count, content, type,
							create_time, time, is_atten, memberName, memberAvatar });
		}
	}

	/**
	 * A null argument leaves that column unchanged. If all four are null the values set is empty,
	 * and SQLiteDatabase.update rejects that with an IllegalArgumentException.
	 */
	public void updateChatList(SQLiteDatabase db, String member_id,
			String content, String isAtten, String count, String createTime) {
		if (this.tabIsExist("CHAT_LIST")) {
			ContentValues values = new ContentValues();
			if (content != null)
				values.put("CONTENT", content);
			if (isAtten != null)
				values.put("IS_ATTEN", isAtten);
			if (count != null)
				values.put("COUNT", count);
			if (createTime != null)
				values.put("CREATE_TIME", createTime);
			db.update("CHAT_LIST", values, "MEMBER_ID=?",
					new String[] { member_id });
		}
	}

	/**
	 * Removes every CHAT_LIST row for the member; nothing happens if the table is missing.
	 */
	public void deleteChatListById(SQLiteDatabase db, String member_id) {
		if (this.tabIsExist("CHAT_LIST")) {
			db.delete("CHAT_LIST", "MEMBER_ID=?", new String[] { member_id });
		}
	}

	/**
	 * A non-null memberId takes precedence and isAtten is then ignored. SELECT * works there
	 * because the CREATE statement's column order matches the indexes getChatListOne reads.
	 * Otherwise rows matching IS_ATTEN come back newest CREATE_TIME first, and the result is null
	 * if the table is missing.
	 */
	public List<Map<String, JSONObject>> selectChatList(SQLiteDatabase db,
			String isAtten, String memberId) {
		List<Map<String, JSONObject>> list = null;
		if (this.tabIsExist("CHAT_LIST")) {
			Cursor cursor = null;
			if (memberId != null) {
				cursor = db
						.rawQuery(
								"SELECT * FROM CHAT_LIST WHERE MEMBER_ID = ?",
								new String[] { memberId });
			} else {
				cursor = db
						.query("CHAT_LIST",
								new String[] { "CHAT_ID,"
										+ "MEMBER_ID, COUNT, CONTENT, TYPE, "
										+ "CREATE_TIME, TIME, IS_ATTEN, MEMBER_NAME, MEMBER_AVATAR" },
								"IS_ATTEN=?", new String[] { isAtten }, null,
								null, "CREATE_TIME DESC", null);
			}
			if(cursor == null){
				return list;
			}
			list = getChatList(cursor);
			cursor.close();
		}

		return list;
	}

	/**
	 * Unlike getList, this keeps cursor order, so newest first stays newest first.
	 */
	private List<Map<String, JSONObject>> getChatList(
			Cursor cursor) {
		List<Map<String, JSONObject>> list = new ArrayList<Map<String, JSONObject>>();
		while (cursor.moveToNext()) {
			Map<String, JSONObject> map = getChatListOne(cursor);
			if(map != null)
				list.add(map);
		}
		return list;
	}

	/**
	 * Returns at most one entry, the IS_ATTEN match with the greatest CREATE_TIME as text. The
	 * query has no limit, so getChatOne does the stopping.
	 */
	public List<Map<String, JSONObject>> selectChatListOne(SQLiteDatabase db, String isAtten) {
		List<Map<String, JSONObject>> list = null;
		if (this.tabIsExist("CHAT_LIST")) {
			Cursor cursor= db
						.query("CHAT_LIST",
								new String[] { "CHAT_ID,"
										+ "MEMBER_ID, COUNT, CONTENT, TYPE, "
										+ "CREATE_TIME, TIME, IS_ATTEN, MEMBER_NAME, MEMBER_AVATAR" },
								"IS_ATTEN=?", new String[] { isAtten }, null,
								null, "CREATE_TIME DESC", null);
			if(cursor == null){
				return list;
			}
			list = getChatOne(cursor);
			cursor.close();
		}

		return list;
	}

	private List<Map<String, JSONObject>> getChatOne(
			Cursor cursor) {
		List<Map<String, JSONObject>> list = new ArrayList<Map<String, JSONObject>>();
		while (cursor.moveToNext()) {
			Map<String, JSONObject> map = getChatListOne(cursor);
			if(map != null)
				list.add(map);
			// getChatListOne never returns null, so the first row always ends the loop, even when
			// its map is empty.
			if(list.size() == 1)
				break;
		}
		return list;
	}
	
	/**
	 * Reads columns 0 to 9 in the order both CHAT_LIST queries produce and keys the JSONObject by
	 * MEMBER_ID. On a JSONException the map comes back empty rather than null, so callers still
	 * add it.
	 */
	private Map<String, JSONObject> getChatListOne(
			Cursor cursor) {
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		Map<String, String> mapStr = new HashMap<String, String>();
		try {
			String CHAT_ID = cursor.getString(0);
			String MEMBER_ID = cursor.getString(1);
			String COUNT = cursor.getString(2);
			String CONTENT = cursor.getString(3);
			String TYPE = cursor.getString(4);
			String CREATE_TIME = cursor.getString(5);
			String TIME = cursor.getString(6);
			String IS_ATTEN = cursor.getString(7);
			String MEMBER_NAME = cursor.getString(8);
			String MEMBER_AVATAR = cursor.getString(9);

			mapStr.put("chat_id", CHAT_ID);
			mapStr.put("member_id", MEMBER_ID);
			mapStr.put("count", COUNT);
			mapStr.put("content", CONTENT);
			mapStr.put("type", TYPE);
			mapStr.put("create_time", CREATE_TIME);
			mapStr.put("is_atten", IS_ATTEN);
			mapStr.put("time", TIME);
			mapStr.put("member_name", MEMBER_NAME);
			mapStr.put("member_avatar", MEMBER_AVATAR);
			Gson gson = new Gson();
			String json = gson.toJson(mapStr);
			if (json != null && json.length() > 0) {
				JSONObject jsonObject = new org.json.JSONObject(json);
				map.put(MEMBER_ID, jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	
	/**
	 * Uses a plain CREATE TABLE without IF NOT EXISTS, so the tabIsExist guard is what keeps a
	 * second call from failing.
	 */
	public void createFriendsTable(SQLiteDatabase db) {
		if (!this.tabIsExist("FRIENDS_LIST")) {
			db.execSQL("CREATE TABLE "
					+ "FRIENDS_LIST"
					+ " (FRIENDS_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " FRIENDS_JSON TEXT)");
		}
	}
	
	/**
	 * Creates the table on demand. Each call appends a new row and replaces nothing.
	 */
	public void insertFriends(SQLiteDatabase db, String friendsJson) {
		if (!this.tabIsExist("FRIENDS_LIST")) {
			this.createFriendsTable(db);
		}
		db.execSQL("INSERT INTO "
				+ "FRIENDS_LIST"
				+ "(FRIENDS_JSON) "
				+ "VALUES (?)",
				new Object[] { friendsJson });
	}
	
	
	/**
	 * Returns null if the table is missing. Otherwise it returns each non-empty FRIENDS_JSON
	 * parsed in table scan order, and rows that fail to parse are skipped.
	 */
	public List<JSONObject> selectFriendsList(SQLiteDatabase db) {
		if (!this.tabIsExist("FRIENDS_LIST")) {
			return null;
		}
		Cursor cursor = db
				.query("FRIENDS_LIST",
						new String[] { "FRIENDS_ID", "FRIENDS_JSON" }, null,
						null, null, null, null, null);
		if(cursor == null){
			return null;
		}
		
		List<JSONObject> list = new ArrayList<JSONObject>();
		while (cursor.moveToNext()) {
			try {
				cursor.getString(0);
				String FRIENDS_JSON = cursor.getString(1);
				if(FRIENDS_JSON != null && FRIENDS_JSON.length() > 0){
					JSONObject jsonObject = new org.json.JSONObject(FRIENDS_JSON);
					list.add(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Drops the named table only when tabIsExist finds it.
	 */
	public void deleteTable(SQLiteDatabase db, String table) {
		if (this.tabIsExist(table)) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
	}

}

/*
 * Stores string key-value pairs in one SQLite table, holding each value Base64-encoded in a
 * CONTENTS column keyed by a unique ID column. The constructor picks the database file from the qq
 * argument and builds the SQL text for the given table once. The synchronized add, update, delete,
 * patch and load methods use that text. Each checks sqlite_master for the table, creates it lazily
 * with CREATE_TABLE when absent, and ends by closing the helper.
 */
package com.tencent.QQVideo.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QQforTVDbHelper extends SQLiteOpenHelper {
	static private String DATABASE_NAME = "settings.db";

	/**
	 * Column names in table order; load reads columns by ordinal, so this order must match the
	 * order CREATE_TABLE creates them in.
	 */
	static public enum TABLE_TIEM {
		ID, CONTENTS, RESERVED1
	};

	/**
	 * Opened during field initialization, after the superclass constructor has run.
	 */
	private SQLiteDatabase mDb = getWritableDatabase();
	public String SQL_QUERY_TABLE = null;
	public String CREATE_TABLE = null;
	public String SQL_QUERY = null;
	public String SQL_ADD = null;
	public String SQL_QUERY_ALL = null;
	private String TABLE_NAME = null;

	public void makesqlcmds(String TABLE_NAME, String[] TABLE_TIEM) {
		// Returns one row when the table exists and none otherwise; callers use its row count as
		// the existence test.
		SQL_QUERY_TABLE = "select * from sqlite_master where type='table' and name='"
				+ TABLE_NAME + "'";

		String Key = TABLE_TIEM[0].toString();

		// For table t and the enum columns this yields roughly create table [t] ([ID] TEXT UNIQUE
		// NOT NULL PRIMARY KEY,[CONTENTS] TEXT DEFAULT '0' ,[RESERVED1] TEXT DEFAULT '0' ).
		CREATE_TABLE = "create table " + "[" + TABLE_NAME + "]" + " (";

		CREATE_TABLE += "[" + Key + "]" + " TEXT UNIQUE NOT NULL PRIMARY KEY";
		for (int i = 1; i < TABLE_TIEM.length; i++) {
			CREATE_TABLE += "," + "[" + TABLE_TIEM[i] + "]" + " "
					+ " TEXT DEFAULT '0' ";
		}
		CREATE_TABLE += ")";

		SQL_QUERY = "select * from " + TABLE_NAME + " where " + Key + " = ?";
		SQL_QUERY_ALL = "select * from " + TABLE_NAME + " order by ROWID DESC";

		SQL_ADD = "inset into " + TABLE_NAME + "  " + "(" + Key + "";
		String strValues = "values (?";
		for (int i = 1; i < TABLE_TIEM.length; i++)

		{
			SQL_ADD += TABLE_TIEM[i] + ",";
			strValues += ",?";
		}
		SQL_ADD += ")";
		strValues += ")";
		SQL_ADD += strValues;
	}

	/**
	 * A qq of 12345 opens 12345.db and a null qq opens settings.db; the schema version is fixed at
	 * 1.
	 */
	public QQforTVDbHelper(Context context, String qq, String tablename) {
		super(context, qq != null ? qq + ".db" : DATABASE_NAME, null, 1);

		String[] items = new String[TABLE_TIEM.values().length];
		for (int i = 0; i < TABLE_TIEM.values().length; i++) {
			items[i] = TABLE_TIEM.values()[i].toString();
		}
		TABLE_NAME = tablename;
		makesqlcmds(TABLE_NAME, items);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 返回表项数量
	 * 
	 * @param tableName
	 * @return
	 */
	public int getCount(String tableName) {
		Cursor cur = mDb.rawQuery("Select * from " + tableName, null);
		int x = cur.getCount();
		cur.close();
		return x;
	}

	public void executeSQL(String sql) {
		// An empty string is skipped and an SQL error is only logged, so callers such as add go on
		// to insert even if creation failed; a null sql throws.
		if (!sql.equals("")) {
			try {
				mDb.execSQL(sql);
			} catch (SQLException e) {
				Log.i(getTag(), e.getMessage(), e);
			}
		}
	}

	/**
	 * 插入
	 * 
	 * @param tableName
	 * @param cv
	 */
	public void insert(String tableName, ContentValues cv) {

		// The logged row id is -1 when SQLiteDatabase.insert fails, for example on a duplicate ID.
		long ret = mDb.insert(tableName, null, cv);
		Log.d("DB", "mDb.insert =" + ret);
	}

	/**
	 * 删除表项
	 * 
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 */
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		return mDb.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 更新节点
	 * 
	 * @param tableName
	 * @param cv
	 * @param whereClause
	 * @param whereArgs
	 */
	public void update(String tableName, ContentValues cv, String whereClause,
			String[] whereArgs) {
		mDb.update(tableName, cv, whereClause, whereArgs);
	}

	/**
	 * 查询
	 * 
	 * @param tableName
	 * @return
	 */
	public Cursor query(String tableName) {
		return mDb.query(tableName, null, null, null, null, null, null, null);
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 * @param strArgs
	 * @return
	 */
	public Cursor query(String sql, String[] strArgs) {
		return mDb.rawQuery(sql, strArgs);
	}

	protected String getTag() {
		return this.getClass().getSimpleName();
	}

	public String getDatabaseName() {
		return mDb.getPath();
	}

	protected int getDatabaseVersion() {
		return mDb.getVersion();
	}

	protected String[] createDBTables() {

		return null;
	}

	protected String[] dropDBTables() {

		return null;
	}

	/**
	 * Runs all statements in one transaction: if any throws, the error is logged and
	 * setTransactionSuccessful is skipped, so endTransaction rolls back the earlier statements
	 * too. A null array does nothing.
	 */
	protected void executeBatch(String[] sqls, SQLiteDatabase db) {
		if (sqls != null) {
			db.beginTransaction();
			try {
				int len = sqls.length;
				for (int i = 0; i < len; i++) {
					db.execSQL(sqls[i]);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(getTag(), e.getMessage(), e);
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Writes each map entry as add does, reusing one existence cursor that is queried once before
	 * the loop.
	 */
	synchronized public void patchadd(Map<String, String> p) {

		Cursor cursorTable = query(SQL_QUERY_TABLE, null);
		for (String id : p.keySet()) {
			ContentValues cv = new ContentValues();
			String contects = p.get(id);
			putEncContents(cv, contects);

			// table exists
			if (cursorTable != null && cursorTable.getCount() > 0) {
				// check if is there
				Cursor cursor = query(SQL_QUERY, new String[] { id });
				cursor.moveToFirst();
				if (cursor.isAfterLast()) {
					cv.put(TABLE_TIEM.ID.toString(), id);
					this.insert(TABLE_NAME, cv);
				} else {

					update(TABLE_NAME, cv, TABLE_TIEM.ID.toString() + "=?",
							new String[] { id });
				}
				cursor.close();

			} else {

				executeSQL(CREATE_TABLE);
				cv.put(TABLE_TIEM.ID.toString(), id);
				this.insert(TABLE_NAME, cv);

			}
		}
		if (cursorTable != null) {
			cursorTable.close();
		}
		close();
	}

	/**
	 * Upserts one pair: inserts when no row has this ID, otherwise rewrites its CONTENTS; a
	 * missing table is created and the row inserted.
	 */
	synchronized public void add(String id, String contects) {

		Cursor cursorTable = query(SQL_QUERY_TABLE, null);
		ContentValues cv = new ContentValues();
		putEncContents(cv, contects);
		// table exists
		if (cursorTable != null && cursorTable.getCount() > 0) {
			// check if is there
			Cursor cursor = query(SQL_QUERY, new String[] { id });
			// moveToFirst on an empty result leaves the cursor after last, which is how the
			// absent-ID case is detected.
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				cv.put(TABLE_TIEM.ID.toString(), id);
				this.insert(TABLE_NAME, cv);
			} else {

				update(TABLE_NAME, cv, TABLE_TIEM.ID.toString() + "=?",
						new String[] { id });
			}
			cursor.close();

		} else {

			executeSQL(CREATE_TABLE);
			cv.put(TABLE_TIEM.ID.toString(), id);
			this.insert(TABLE_NAME, cv);

		}
		if (cursorTable != null) {
			cursorTable.close();
		}
		close();
	}

	/**
	 * Removes each listed ID; when the table does not exist nothing is deleted and it is not
	 * created.
	 */
	synchronized public void patchdelete(List<String> p) {

		Cursor cursorTable = query(SQL_QUERY_TABLE, null);
		for (int i = 0; i < p.size(); i++) {
			String id = p.get(i);
			// table exists
			if (cursorTable != null && cursorTable.getCount() > 0) {
				this.delete(TABLE_NAME, TABLE_TIEM.ID.toString() + "=?",
						new String[] { id });
			}
		}
		if (cursorTable != null) {
			cursorTable.close();
		}
		close();
	}

	synchronized public void delete(String id) {

		Cursor cursorTable = query(SQL_QUERY_TABLE, null);
		// table exists
		if (cursorTable != null && cursorTable.getCount() > 0) {
			this.delete(TABLE_NAME, TABLE_TIEM.ID.toString() + "=?",
					new String[] { id });
		}
		if (cursorTable != null) {
			cursorTable.close();
		}
		close();
	}

	/**
	 * Encodes with the platform default charset; decodeContents reverses it the same way, so the
	 * two must stay paired. A null value throws.
	 */
	private void putEncContents(ContentValues cv, String contects) {
		String e = Base64.encodeToString(contects.getBytes(), Base64.DEFAULT);
		cv.put(TABLE_TIEM.CONTENTS.toString(), e);
	}

	private String decodeContents(String enccontects) {
		byte[] b = Base64.decode(enccontects, Base64.DEFAULT);
		return new String(b);
	}

	/**
	 * Unlike add, an ID with no row in an existing table is not inserted; only a missing table
	 * leads to an insert.
	 */
	synchronized public void update(String id, String contects) {

		Cursor cursorTable = query(SQL_QUERY_TABLE, null);
		ContentValues cv = new ContentValues();
		putEncContents(cv, contects);
		// table exists
		if (cursorTable != null && cursorTable.getCount() > 0) {
			this.update(TABLE_NAME, cv, TABLE_TIEM.ID + "=?",
					new String[] { id });

		} else {

			executeSQL(CREATE_TABLE);
			cv.put(TABLE_TIEM.ID.toString(), id);
			this.insert(TABLE_NAME, cv);

		}
		if (cursorTable != null) {
			cursorTable.close();
		}
		close();
	}

	/**
	 * Same as load() but sleeps 10 ms whenever the map size is a multiple of ten after a row is
	 * handled, e.g. after the 10th and 20th stored entries; since 0 also counts, rows handled
	 * before any entry is stored sleep as well.
	 */
	synchronized public Map<String, String> load(Thread t)
			throws InterruptedException {
		Map<String, String> ret = new HashMap<String, String>();

		Cursor cursorTable = query(SQL_QUERY_TABLE, null); // check if exist
		if (cursorTable != null && cursorTable.getCount() > 0) {
			Cursor cursor = query(SQL_QUERY_ALL, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column indexes come from the enum ordinals, 0 for ID and 1 for CONTENTS,
				// matching the select * column order of the created table.
				String id = cursor.getString(TABLE_TIEM.ID.ordinal());
				String c = cursor.getString(TABLE_TIEM.CONTENTS.ordinal());
				if (id != null && c != null) {
					ret.put(id, decodeContents(c));
					
				}
				if (ret.size() % 10 == 0)
					Thread.sleep(10);
				cursor.moveToNext();
			}
			cursor.close();
		} else {

			executeSQL(CREATE_TABLE);

		}
		if (cursorTable != null) {
			cursorTable.close();
		}
		close();
		return ret;

	}

	/**
	 * Reads every row into an ID-to-decoded-value map; if the table is missing it creates it and
	 * returns an empty map.
	 */
	synchronized public Map<String, String> load() {
		Map<String, String> ret = new HashMap<String, String>();

		Cursor cursorTable = query(SQL_QUERY_TABLE, null); // check if exist
		if (cursorTable != null && cursorTable.getCount() > 0) {
			Cursor cursor = query(SQL_QUERY_ALL, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String id = cursor.getString(TABLE_TIEM.ID.ordinal());
				String c = cursor.getString(TABLE_TIEM.CONTENTS.ordinal());
				if (id != null && c != null) {
					ret.put(id, decodeContents(c));
				}
				cursor.moveToNext();
			}
			cursor.close();
		} else {

			executeSQL(CREATE_TABLE);

		}
		if (cursorTable != null) {
			cursorTable.close();
		}
		close();
		return ret;

	}

}

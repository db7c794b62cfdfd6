package com.tencent.QQVideo.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file through a platform SQLiteOpenHelper it holds, so subclasses keep their
 * own getDatabaseName(); the file lives at context.getDatabasePath(name).
 */
public abstract class QQSQLiteOpenHelper {
	private final SQLiteOpenHelper mHelper;

	public QQSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		mHelper = new SQLiteOpenHelper(context, name, factory, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				QQSQLiteOpenHelper.this.onCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				QQSQLiteOpenHelper.this.onUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public SQLiteDatabase getWritableDatabase() {
		return mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}
}

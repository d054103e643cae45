/*
 * Defines the single DevMsg table that lgDbUtils reads and writes, and creates it when a database
 * file is first opened. Column names are public constants, so callers build queries from them
 * instead of repeating the strings. Any version change drops the table and builds it anew.
 */
package com.mivoDex;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class mivoDexDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "mivoDexDbHelper";
	public static final String TN_ID = "ID";
	public static final String TN_Did = "Did";
	public static final String TN_Ctime = "Ctime";
	public static final String TN_Utime = "Utime";
	public static final String TN_lat = "lat";
	public static final String TN_lon = "lon";
	public static final String TN_ISNEW = "IsNew";////是否显示新消息
	public static final String TN_ISDEL = "IsDel";////是否删除
	public static final String TN_Name = "Name";//名字
	public static final String TN_MsgId = "MsgId";
	public static final String TN_FList = "FList";////附件列表

	public static final String TABLENAME = "DevMsg";
	/**
	 * Kept as "sqlite.db" when the given name is null or empty; otherwise it holds the name passed
	 * to the constructor.
	 */
	private String SqliteDbName = "sqlite.db";
	private int Version = 1;

	public String getSqliteDbName() {
		return SqliteDbName;
	}

	public mivoDexDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		if (name != null && !name.equals("")) {
			this.SqliteDbName = name;
		}
		this.Version = version;
	}

	public mivoDexDbHelper(
			Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
		if (name != null && !name.equals("")) {
			this.SqliteDbName = name;
		}
		this.Version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// ID is an autoincrement key, the two flags are INTEGER, and every other column, lat and
		// lon included, is TEXT. MsgId has no UNIQUE constraint, so duplicates are kept out only
		// by lgDbUtils checking IsExist before it inserts.
		String CreateTablecmd = String.format("CREATE TABLE %s(" +
				"%s INTEGER PRIMARY KEY AUTOINCREMENT," +
				"%s TEXT," +
				"%s TEXT," +
				"%s TEXT," +
				"%s TEXT," +
				"%s TEXT," +
				"%s INTEGER," +
				"%s INTEGER," +
				"%s TEXT," +
				"%s TEXT," +
				"%s TEXT )",
				TABLENAME, TN_ID, TN_Did, TN_Ctime, TN_Utime,
				TN_lat, TN_lon, TN_ISNEW, TN_ISDEL, TN_Name, TN_MsgId, TN_FList);
		db.execSQL(CreateTablecmd);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored rows are not migrated: any old version, lower or higher, loses the table and gets
		// an empty one.
		db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
		onCreate(db);
	}
}

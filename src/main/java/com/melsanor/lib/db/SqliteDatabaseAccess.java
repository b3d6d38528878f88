package com.melsanor.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One SQLite file at a full path (not the app's database folder), opened through an
 * SQLiteOpenHelper, with the query and write helpers the app's data classes use. Subclasses add
 * their own tables in createDatabase after calling super.
 *
 * Transactions belong to the calling thread, as in SQLiteDatabase; writes from other threads
 * wait until it ends.
 */
public class SqliteDatabaseAccess {

	private static final String TAG = "SqliteDatabaseAccess";

	private final String dbPath;
	private final SQLiteOpenHelper helper;

	public SqliteDatabaseAccess(Context context, String dbPath, final int version) {
		this.dbPath = new File(dbPath).getPath();
		File parent = new File(this.dbPath).getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			Log.e(TAG, "cannot create the database folder " + parent);
		}
		helper = new SQLiteOpenHelper(context, this.dbPath, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createDatabase(db, version);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				SqliteDatabaseAccess.this.onUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	public String getDatabasePath() {
		return dbPath;
	}

	/**
	 * Creates the tables the data service reads and writes. Column types are chosen so a value
	 * reads back as it was written: ids, counts, flags and times in milliseconds are INTEGER (so
	 * a progress stored as 42f reads back "42", not "42.0"), message bodies are BLOB, the rest
	 * TEXT. isRead defaults to 0, so a message saved without it counts as unread.
	 */
	public void createDatabase(SQLiteDatabase db, int version) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user(userId TEXT, chName TEXT, enName TEXT, "
				+ "position TEXT, department TEXT, company TEXT, portraitName TEXT, "
				+ "isFriend INTEGER, city TEXT, address TEXT, phone TEXT, weixin TEXT, email TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS chats(uuid INTEGER, type TEXT, isRoomMsg INTEGER, "
				+ "data INTEGER, text BLOB, senderID TEXT, receiverID TEXT, groupID TEXT, "
				+ "isRead INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS net_request(id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "servicename TEXT, timestamp INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS infoList(informationID INTEGER, title TEXT, "
				+ "clientID INTEGER, sortOrder INTEGER, zipURL TEXT, comment INTEGER, reader INTEGER, "
				+ "linkType INTEGER, link TEXT, informationType INTEGER, timestamp INTEGER, "
				+ "isDelete INTEGER, lastUpdateTime TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS infoScrollWallImages(imageID INTEGER, imageURL TEXT, "
				+ "sortOrder INTEGER, target TEXT, title TEXT, timestamp INTEGER, isDelete INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS courseInfo(trainingCourseID INTEGER, "
				+ "trainingCourseTitle TEXT, trainingCourseIntroduction TEXT, chapterNumber INTEGER, "
				+ "completedChapterNumber INTEGER, isDelete INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS chapterListInfo(chapterID INTEGER, courseID INTEGER, "
				+ "chapterTitle TEXT, chapterFileURL TEXT, chapterCompletion TEXT, "
				+ "isDownloaded INTEGER, isDelete INTEGER, percentage INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS train(TrainingCategoryID INTEGER, "
				+ "TrainingCategoryName TEXT, CourseNumber INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS allcourse(courseID INTEGER, CourseName TEXT, "
				+ "CourseType TEXT, ChapterNumber INTEGER, TrainingCategoryID INTEGER, "
				+ "lastUpdateTime TEXT, isDelete INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS circleMarketingInfo(eventId INTEGER, eventTitle TEXT, "
				+ "eventDescription TEXT, EventAddress TEXT, StartTimeStr TEXT, EndTimeStr TEXT, "
				+ "StartTime INTEGER, EndTime INTEGER, param1 TEXT, param2 TEXT, param3 TEXT, "
				+ "ApplyCount INTEGER, DisplayIndex INTEGER, ZipURL TEXT, applyStatus INTEGER, "
				+ "eventType INTEGER, eventUrl TEXT, isDelete INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS circleMarketingImage(url TEXT, eventId INTEGER, "
				+ "imageIndex INTEGER, isDelete INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS circleMarketingApply(applyId INTEGER, eventId INTEGER, "
				+ "applyResult TEXT, applyTitle TEXT, isDelete INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS aloneMarketing(contextstr TEXT, timestamp INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS TRAINING_MODEL_TABLE(contextstr TEXT, timestamp INTEGER)");
	}

	/** Every CREATE above is IF NOT EXISTS, so an older file only gains the missing tables. */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createDatabase(db, newVersion);
	}

	/** Empties every table; the tables themselves stay. */
	public void cleanDatabase(SQLiteDatabase db, int version) {
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' "
				+ "AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		db.beginTransaction();
		try {
			for (String table : tables) {
				db.delete("\"" + table + "\"", null, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/** One result per row, in cursor order; an empty list when there are none. */
	public <T> List<T> queryList(String sql, QueryResultHandler<T> handler, String... params) {
		Cursor c = getWritableDatabase().rawQuery(sql, params);
		try {
			List<T> result = new ArrayList<T>(c.getCount());
			int cols = c.getColumnCount();
			while (c.moveToNext()) {
				result.add(handler.handle(c, cols));
			}
			return result;
		} finally {
			c.close();
		}
	}

	/** The first row's result, or null when the query has no rows. */
	public <T> T queryObject(String sql, QueryResultHandler<T> handler, String... params) {
		Cursor c = getWritableDatabase().rawQuery(sql, params);
		try {
			return c.moveToFirst() ? handler.handle(c, c.getColumnCount()) : null;
		} finally {
			c.close();
		}
	}

	/** How many rows the query returns. */
	public <T> int getTotalCount(String sql, QueryResultHandler<T> handler, String... params) {
		Cursor c = getWritableDatabase().rawQuery(sql, params);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The first column of the first row as a number; 0 when there is no row or it is NULL. */
	public int queryNumber(String sql, String... args) {
		Cursor c = getWritableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The first row's columns as strings, or null when the query has no rows. */
	public String[] queryStrings(String sql, String... args) {
		return queryObject(sql, DB.QSTRINGS, args);
	}

	public String newUniqueID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The new rowid; throws when the row cannot be written. */
	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insertOrThrow(table, null, values);
	}

	/** The new rowid, or -1 (logged) when the row cannot be written. */
	public long insertQuitely(String table, ContentValues values) {
		try {
			return insert(table, values);
		} catch (SQLException e) {
			Log.e(TAG, "insert into " + table + " failed", e);
			return -1;
		}
	}

	/** The number of rows changed. */
	public int update(String table, ContentValues values, String where, String... args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	/** The number of rows changed, or -1 (logged) when the update fails. */
	public int updateQuitely(String table, ContentValues values, String where, String... args) {
		try {
			return update(table, values, where, args);
		} catch (SQLException e) {
			Log.e(TAG, "update of " + table + " failed", e);
			return -1;
		}
	}

	/** The number of rows deleted; a null where deletes every row. */
	public int delete(String table, String where, String... args) {
		return getWritableDatabase().delete(table, where, args);
	}
}

package com.melsanor.lib.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Ready-made row handlers.
 */
public final class DB {

	/** Column types for {@link #CVTYPES(int[])}: the Cursor.FIELD_TYPE_* values. */
	public static final int TYPE_NULL = Cursor.FIELD_TYPE_NULL;
	public static final int TYPE_INTEGER = Cursor.FIELD_TYPE_INTEGER;
	public static final int TYPE_FLOAT = Cursor.FIELD_TYPE_FLOAT;
	public static final int TYPE_STRING = Cursor.FIELD_TYPE_STRING;
	public static final int TYPE_BLOB = Cursor.FIELD_TYPE_BLOB;

	private DB() {
	}

	/** Every column of the row as a String (null stays null). */
	public static final QueryResultHandler<String[]> QSTRINGS = new QueryResultHandler<String[]>() {
		@Override
		public String[] handle(Cursor cursor, int numOfCols) {
			String[] row = new String[numOfCols];
			for (int i = 0; i < numOfCols; i++) {
				row[i] = getString(cursor, i);
			}
			return row;
		}
	};

	/**
	 * The row as ContentValues keyed by column name, column i read as types[i]. Columns past the
	 * end of types, and TYPE_NULL, are read as the value SQLite holds.
	 */
	public static QueryResultHandler<ContentValues> CVTYPES(final int[] types) {
		return new QueryResultHandler<ContentValues>() {
			@Override
			public ContentValues handle(Cursor cursor, int numOfCols) {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < numOfCols; i++) {
					String name = cursor.getColumnName(i);
					if (cursor.isNull(i)) {
						cv.putNull(name);
						continue;
					}
					int type = types != null && i < types.length && types[i] != TYPE_NULL
							? types[i] : cursor.getType(i);
					switch (type) {
					case Cursor.FIELD_TYPE_INTEGER:
						cv.put(name, cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						cv.put(name, cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						cv.put(name, cursor.getBlob(i));
						break;
					default:
						cv.put(name, getString(cursor, i));
						break;
					}
				}
				return cv;
			}
		};
	}

	/** A column as text; a BLOB is decoded as UTF-8, since the cursor will not convert it. */
	public static String getString(Cursor cursor, int col) {
		if (cursor.getType(col) == Cursor.FIELD_TYPE_BLOB) {
			return new String(cursor.getBlob(col), java.nio.charset.StandardCharsets.UTF_8);
		}
		return cursor.getString(col);
	}
}

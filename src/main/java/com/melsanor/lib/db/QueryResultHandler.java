package com.melsanor.lib.db;

import android.database.Cursor;

/**
 * Turns the cursor's current row into one result. The cursor is positioned by the caller and
 * must not be moved or closed here.
 */
public interface QueryResultHandler<T> {

	T handle(Cursor cursor, int numOfCols);
}

package com.melsanor.lib.db.query;

import android.database.Cursor;

import com.melsanor.lib.db.DB;
import com.melsanor.lib.db.QueryResultHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds one object of the class per row: each column goes into the field of the same name
 * (an exact match first, else ignoring case, since SQL names like "chapterID" meet fields like
 * "ChapterID"). Columns without a field are skipped, and a NULL leaves the field at its default.
 * The class needs a no-arg constructor; a nested class must be static.
 */
public class ObjectQuery<T> implements QueryResultHandler<T> {

	private final Class<T> cls;
	private final Constructor<T> constructor;
	private final Map<String, Field> exact = new HashMap<String, Field>();
	private final Map<String, Field> anyCase = new HashMap<String, Field>();

	private String[] lastColumns;
	private Field[] lastFields;

	public ObjectQuery(Class<T> cls) {
		this.cls = cls;
		try {
			constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(cls.getName() + " has no no-arg constructor", e);
		}
		// Subclass fields first, so they win over a superclass field of the same name.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()) {
					continue;
				}
				f.setAccessible(true);
				if (!exact.containsKey(f.getName())) {
					exact.put(f.getName(), f);
				}
				String key = f.getName().toLowerCase(Locale.US);
				if (!anyCase.containsKey(key)) {
					anyCase.put(key, f);
				}
			}
		}
	}

	@Override
	public T handle(Cursor cursor, int numOfCols) {
		Field[] fields = fieldsFor(cursor, numOfCols);
		T obj;
		try {
			obj = constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + cls.getName(), e);
		}
		for (int i = 0; i < numOfCols; i++) {
			Field f = fields[i];
			if (f == null || cursor.isNull(i)) {
				continue;
			}
			try {
				set(obj, f, cursor, i);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot set " + f, e);
			}
		}
		return obj;
	}

	private Field[] fieldsFor(Cursor cursor, int numOfCols) {
		String[] columns = cursor.getColumnNames();
		if (lastFields != null && Arrays.equals(columns, lastColumns)) {
			return lastFields;
		}
		Field[] fields = new Field[numOfCols];
		for (int i = 0; i < numOfCols && i < columns.length; i++) {
			String name = columns[i];
			// A name can come back as "t.col" from some drivers.
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				name = name.substring(dot + 1);
			}
			Field f = exact.get(name);
			fields[i] = f != null ? f : anyCase.get(name.toLowerCase(Locale.US));
		}
		lastColumns = columns;
		lastFields = fields;
		return fields;
	}

	private static void set(Object obj, Field f, Cursor c, int i) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class) {
			f.set(obj, DB.getString(c, i));
		} else if (t == int.class || t == Integer.class) {
			f.set(obj, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(obj, c.getLong(i));
		} else if (t == float.class || t == Float.class) {
			f.set(obj, c.getFloat(i));
		} else if (t == double.class || t == Double.class) {
			f.set(obj, c.getDouble(i));
		} else if (t == short.class || t == Short.class) {
			f.set(obj, c.getShort(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(obj, toBoolean(c, i));
		} else if (t == byte[].class) {
			f.set(obj, c.getBlob(i));
		}
		// Other field types (lists, beans) are not columns.
	}

	private static boolean toBoolean(Cursor c, int i) {
		if (c.getType(i) == Cursor.FIELD_TYPE_STRING) {
			String s = c.getString(i).trim();
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		return c.getLong(i) != 0;
	}
}

/*
 * fromJsonByClass picks one of two paths by the requested class: generic containers go through
 * toPlain, which walks Gson's parsed tree recursively, and every other class is bound by a new
 * Gson instance. toNumber picks each number's boxed type from its text.
 */
package com.melsanor.lib.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON with Gson: into a bean, or, when a Map, List or Object is asked for, into plain
 * LinkedHashMaps and ArrayLists all the way down (whole numbers as Integer or Long).
 */
public class JsonHelper<T> {

	@SuppressWarnings("unchecked")
	public T fromJsonByClass(String json, Class<?> cls) {
		if (json == null) {
			return null;
		}
		// Subtypes take this path too: a TreeMap request is parsed here, but its LinkedHashMap
		// result fails the instance check below.
		if (Map.class.isAssignableFrom(cls) || List.class.isAssignableFrom(cls) || cls == Object.class) {
			Object value = toPlain(JsonParser.parseString(json));
			// JSON null gives null for any class, while a JSON array asked for as a Map throws.
			if (value != null && !cls.isInstance(value)) {
				throw new JsonSyntaxException("not a " + cls.getSimpleName() + ": " + json);
			}
			return (T) value;
		}
		return (T) new Gson().fromJson(json, cls);
	}

	private static Object toPlain(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				map.put(entry.getKey(), toPlain(entry.getValue()));
			}
			return map;
		}
		if (element.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : element.getAsJsonArray()) {
				list.add(toPlain(item));
			}
			return list;
		}
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			return toNumber(primitive.getAsString());
		}
		return primitive.getAsString();
	}

	private static Number toNumber(String text) {
		try {
			long value = Long.parseLong(text);
			// The number fits in an int when the narrowing cast round-trips: 42 gives Integer,
			// 3000000000 gives Long, and 1.5 fails parseLong and becomes Double.
			if (value == (int) value) {
				return Integer.valueOf((int) value);
			}
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			return Double.valueOf(text);
		}
	}
}

/*
 * Wraps one shared Gson instance that reads and writes only fields marked with @Expose and uses
 * StringDeserializer for every String value.
 */
package cn.obsaren.fosun.utils;

import cn.obsaren.customer.entity.CWFResponse;
import cn.obsaren.customer.entity.InfoBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GsonUtils
{

	static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(String.class, new StringDeserializer())
			.create();

	public static CWFResponse convertCWFresponse(String json, TypeToken token)
	{

		CWFResponse cwfre = gson.fromJson(json.toString(), token.getType());
		return cwfre;
	}

	/**
	 * Always parses a List<InfoBean>; the clazz argument is not read, and the unchecked cast to E
	 * fails only where the caller assigns the result.
	 */
	public static <E> E convertBeanList1FromCWF(String json, Class clazz)
	{
		List<InfoBean> debean = gson.fromJson(json, new TypeToken<List<InfoBean>>()
		{
		}.getType());
		return (E) debean;
	}

	public static <E> E convertBeanFromJson(String json, Class clazz)
	{
		// Unchecked cast: a mismatched E shows up as a ClassCastException at the caller's
		// assignment.
		E debean = (E) gson.fromJson(json, clazz);
		return debean;
	}

	public static <E> E convertBeanFromJson(String json, TypeToken type)
	{
		E debean = gson.fromJson(json, type.getType());
		return debean;
	}

	public static String toJson(Object obj)
	{
		String reString = gson.toJson(obj);
		return reString;
	}

	public static Map<?, ?> jsonToMap(String jsonStr)
	{

		Map<?, ?> objMap = null;
		if (gson != null)
		{
			// With this untyped map type, Gson turns JSON numbers into Double values.
			Type type = new TypeToken<Map<?, ?>>()
			{
			}.getType();
			objMap = gson.fromJson(jsonStr, type);
		}
		return objMap;
	}
}

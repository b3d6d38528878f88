package cn.obsaren.fosun.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 处理json字段为 null的情景，对pojo类的String 类型的成员变量影响显著
 */
public class StringDeserializer implements JsonDeserializer<String> {

	@Override
	public String deserialize(JsonElement paramJsonElement, Type paramType,
			JsonDeserializationContext paramJsonDeserializationContext) throws JsonParseException {
		// This check only applies to primitives. The literal text "null" becomes an empty string.
		if(paramJsonElement.isJsonPrimitive() && "null".equals(paramJsonElement.getAsString())){
			return "";
		}
		if (paramJsonElement.isJsonPrimitive()) {
			return paramJsonElement.getAsString();
		}
		return "";
	}

}

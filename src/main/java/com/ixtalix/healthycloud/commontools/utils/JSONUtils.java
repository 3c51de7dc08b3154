/*
 * Copies JSON values into a new instance of a model class by reflection, matching each public
 * field to a key. The key is the field name, or the key given by @JsonKey on the field. Only
 * string, numeric and boolean fields are filled; other types, and keys that are missing or null,
 * leave the field at its default.
 */
package com.ixtalix.healthycloud.commontools.utils;

import com.ixtalix.healthycloud.commontools.utils.annotation.JsonKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 按公有字段名(或 @JsonKey)把 json 填充到模型中;列表字段不处理
 */
public class JSONUtils {

	public static Object toObject(JSONObject jo, Class<?> cls) throws Exception {
		// The class needs an accessible no-argument constructor, or newInstance throws.
		Object o = cls.newInstance();
		// getFields returns public fields only, including inherited ones.
		for (Field f : cls.getFields()) {
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
				continue;
			}
			JsonKey jsonKey = f.getAnnotation(JsonKey.class);
			String key = jsonKey != null ? jsonKey.key() : f.getName();
			// isNull is true both for a missing key and for JSON null, so either case leaves the
			// field unchanged.
			if (jo.isNull(key)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(o, jo.getString(key));
			} else if (t == int.class || t == Integer.class) {
				// org.json getInt also converts numeric strings and truncates decimals, and it
				// throws on values it cannot convert.
				f.set(o, jo.getInt(key));
			} else if (t == long.class || t == Long.class) {
				f.set(o, jo.getLong(key));
			} else if (t == double.class || t == Double.class) {
				f.set(o, jo.getDouble(key));
			} else if (t == float.class || t == Float.class) {
				// Float fields are read as double and narrowed.
				f.set(o, (float) jo.getDouble(key));
			} else if (t == boolean.class || t == Boolean.class) {
				Object v = jo.get(key);
				// Numeric booleans are accepted: 0 gives false and any other number gives true.
				// Other values go through getBoolean, which accepts true, false or their string
				// forms.
				f.set(o, v instanceof Number ? ((Number) v).intValue() != 0 : jo.getBoolean(key));
			}
		}
		return o;
	}

	public static List<Object> toJSONArray(JSONArray ja, Class<?> cls) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < ja.length(); i++) {
			// Every array element must be a JSON object; otherwise getJSONObject throws and no
			// list is returned.
			list.add(toObject(ja.getJSONObject(i), cls));
		}
		return list;
	}
}

/*
 * Wraps org.json's JSONObject so that reads and writes that would throw instead pass the exception
 * message to Logger and return a fallback. For getters the fallback is null for objects, and
 * false, 0, 0.0 or an empty string for primitives and strings. Failed puts return null instead of
 * this object. The array and nested-object helpers that start from optJSONArray or optJSONObject
 * return copies made by serializing and re-parsing, so edits to the result never reach this
 * object; a missing value gives a new empty container. Pass-through overrides keep the parent
 * behavior unchanged.
 */
package com.syrovio.framework.datatype.json;

import com.syrovio.framework.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class SafeJson extends JSONObject {

	public SafeJson() {
		super();
	}

	/**
	 * The parent constructor throws when the text is not a valid JSON object, so this constructor
	 * still declares Exception.
	 */
	public SafeJson(String json) throws Exception {
		super(json);
	}

	@Override
	public JSONObject accumulate(String key, Object value) {
		try {
			// accumulate turns a repeated key into an array; on failure the result is null rather
			// than this object, so chained calls must check for null.
			return super.accumulate(key, value);
		} catch (Exception e) {
			Logger.t("SafeJson").e("accumulate:" + e.getMessage());
		}
		return null;
	}

	@Override
	public Object get(String key) {
		try {
			// The parent get throws when the key is absent; here that case yields null, so null
			// means either missing or a failed read.
			return super.get(key);
		} catch (Exception e) {
			Logger.t("SafeJson").e("get:" + e.getMessage());
		}
		return null;
	}

	@Override
	public boolean getBoolean(String key) {
		try {
			// A missing key and a value that cannot be coerced to boolean both end here with
			// false, which cannot be told apart from a stored false.
			return super.getBoolean(key);
		} catch (Exception e) {
			Logger.t("SafeJson").e("getBoolean:" + e.getMessage());
		}
		return false;
	}

	@Override
	public double getDouble(String key) {
		try {
			return super.getDouble(key);
		} catch (Exception e) {
			Logger.t("SafeJson").e("getDouble:" + e.getMessage());
		}
		return 0.0;
	}

	@Override
	public int getInt(String key) {
		try {
			// The parent coerces numeric values, so a stored "12" gives 12; a missing key or "abc"
			// falls through to 0.
			return super.getInt(key);
		} catch (Exception e) {
			Logger.t("SafeJson").e("getInt:" + e.getMessage());
		}
		return 0;
	}

	@Override
	public JSONArray getJSONArray(String key) {
		// optJSONArray gives null when the key is missing or holds a non-array; temp.toString()
		// then throws, and the catch returns an empty array, so this never returns null.
		JSONArray temp = super.optJSONArray(key);
		try {
			// Re-parsing the serialized text yields a detached copy rather than the stored array.
			return new JSONArray(temp.toString());
		} catch (Exception e) {
			Logger.t("SafeJson").e("getJSONArray:" + e.getMessage());
		}
		return new JSONArray();
	}

	@Override
	public JSONObject getJSONObject(String key) {
		try {
			// Unlike getJSONArray, a missing or non-object value returns null here, not an empty
			// container.
			return super.getJSONObject(key);
		} catch (Exception e) {
			Logger.t("SafeJson").e("getJSONObject:" + e.getMessage());
		}
		return null;
	}

	@Override
	public long getLong(String key) {
		try {
			return super.getLong(key);
		} catch (Exception e) {
			Logger.t("SafeJson").e("getLong:" + e.getMessage());
		}
		return 0;
	}

	@Override
	public String getString(String key) {
		try {
			return super.getString(key);
		} catch (Exception e) {
			Logger.t("SafeJson").e("getString:" + e.getMessage());
		}
		return "";
	}

	@Override
	public boolean has(String key) {
		// This and the other one-line has, opt and remove overrides only forward to JSONObject
		// with no extra handling.
		return super.has(key);
	}

	@Override
	public boolean isNull(String key) {
		return super.isNull(key);
	}

	@Override
	public int length() {
		return super.length();
	}

	@Override
	public JSONArray names() {
		return super.names();
	}

	@Override
	public Object opt(String key) {
		return super.opt(key);
	}

	@Override
	public boolean optBoolean(String key) {
		return super.optBoolean(key);
	}

	@Override
	public boolean optBoolean(String key, boolean defaultValue) {
		return super.optBoolean(key, defaultValue);
	}

	public double optDouble(String key) {
		return super.optDouble(key);
	}

	public double optDouble(String key, double defaultValue) {
		return super.optDouble(key, defaultValue);
	}

	public int optInt(String key) {
		return super.optInt(key);
	}

	public int optInt(String key, int defaultValue) {
		return super.optInt(key, defaultValue);
	}

	public JSONArray optJSONArray(String key) {
		return super.optJSONArray(key);
	}

	public JSONArray optBaseJSONArray(String key) {
		// Same copy-or-empty behavior as getJSONArray, kept under an opt name.
		JSONArray temp = super.optJSONArray(key);
		try {
			return new JSONArray(temp.toString());
		} catch (Exception e) {
			Logger.t("SafeJson").e("optBaseJSONArray:" + e.getMessage());
		}
		return new JSONArray();
	}

	public JSONObject optJSONObject(String key) {
		return super.optJSONObject(key);
	}

	public SafeJson optBaseJSONObject(String key) {
		// A missing or non-object value makes temp null, toString throws, and an empty SafeJson
		// comes back. Only the top level of the copy is a SafeJson; nested objects inside it are
		// parsed by JSONObject itself and keep its throwing getters.
		JSONObject temp = super.optJSONObject(key);
		try {
			return new SafeJson(temp.toString());
		} catch (Exception e) {
			Logger.t("SafeJson").e("optBaseJSONObject:" + e.getMessage());
		}
		return new SafeJson();
	}

	public long optLong(String key) {
		return super.optLong(key);
	}

	public long optLong(String key, long defaultValue) {
		return super.optLong(key, defaultValue);
	}

	@Override
	public String optString(String key) {
		// If the parent returns null, an empty string is substituted so callers always get a
		// non-null value.
		String target = super.optString(key);
		if (target != null){
			return target;
		}
		return "";
	}

	public String optString(String key, String defaultValue) {
		return super.optString(key, defaultValue);
	}

	@Override
	public JSONObject put(String key, boolean value) {
		try {
			return super.put(key, value);
		} catch (Exception e) {
			Logger.t("SafeJson").e("put boolean:" + e.getMessage());
		}
		return null;
	}

	public JSONObject put(String key, double value) {
		// JSONObject rejects NaN and infinite doubles; such a put throws before storing, so the
		// map keeps its previous value and null is returned.
		try {
			return super.put(key, value);
		} catch (Exception e) {
			Logger.t("SafeJson").e("put double:" + e.getMessage());
		}
		return null;
	}

	public JSONObject put(String key, int value) {
		try {
			return super.put(key, value);
		} catch (Exception e) {
			Logger.t("SafeJson").e("put int:" + e.getMessage());
		}
		return null;
	}

	public JSONObject put(String key, long value) {
		try {
			return super.put(key, value);
		} catch (Exception e) {
			Logger.t("SafeJson").e("put long:" + e.getMessage());
		}
		return null;
	}

	public JSONObject put(String key, Object value) {
		try {
			// A null value removes any existing mapping for the key instead of storing it.
			return super.put(key, value);
		} catch (Exception e) {
			Logger.t("SafeJson").e("put Object:" + e.getMessage());
		}
		return null;
	}

	public JSONObject putOpt(String key, Object value) {
		try {
			// putOpt does nothing when the key or the value is null.
			return super.putOpt(key, value);
		} catch (Exception e) {
			Logger.t("SafeJson").e("putOpt Object:" + e.getMessage());
		}
		return null;
	}

	public Object remove(String key) {
		return super.remove(key);
	}

	public JSONArray toJSONArray(JSONArray names) {
		try {
			return super.toJSONArray(names);
		} catch (Exception e) {
			Logger.t("SafeJson").e("toJSONArray:" + e.getMessage());
		}
		return names;
	}

	@Override
	public String toString() {
		// A null result from the parent is replaced by an empty string.
		String target = super.toString();
		if (target != null){
			return target;
		}
		return "";
	}

	public String toString(int indentFactor) {
		try {
			// The indented form throws on encoding errors, so failure yields an empty string.
			return super.toString(indentFactor);
		} catch (Exception e) {
			Logger.t("SafeJson").e("toString:" + e.getMessage());
		}
		return "";
	}

}

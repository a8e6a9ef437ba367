/*
 * Lets an object supply its own content as an org.json JSONObject.
 */
package com.syrovio.framework.datatype.json;

import org.json.JSONObject;

public interface IJsonType {
	public JSONObject toJSONData();
}

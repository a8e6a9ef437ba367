/*
 * Lets an object expose its content as a map keyed by string.
 */
package com.syrovio.framework.datatype.json;

import java.util.Map;

public interface IMapType {
	public Map<String, Object> toMap();
}

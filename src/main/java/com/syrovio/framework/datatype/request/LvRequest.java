/*
 * Adds a limit and a Gson JsonObject of previous-page information to the tag of the base request.
 */
package com.syrovio.framework.datatype.request;

import com.google.gson.JsonObject;

public class LvRequest extends BaseRequest {

    public JsonObject prev_page_info;
    public int limit;

    public LvRequest(String request_tag, int limit,JsonObject prev_page_info) {
        super(request_tag);
        this.limit = limit;
        this.prev_page_info = prev_page_info;
    }
}

/*
 * Model adding paging state: a page size of 10 unless a caller changes the public field, and the
 * latest page info object.
 */
package com.syrovio.framework.mvp.model;

import com.syrovio.framework.datatype.module.IAsyncEventListener;
import com.google.gson.JsonObject;

public class LvModel extends BaseModel {

    public LvModel(IAsyncEventListener listener) {
        super(listener);
    }

    public int mPerPage = 10;
    public JsonObject mPageInfo;

    public int getPerPage() {
        return mPerPage;
    }


    public JsonObject getPageInfo() {
        return mPageInfo;
    }


    public void setPageInfo(JsonObject pageInfo) {
        mPageInfo = pageInfo;
    }


    /**
     * Null means no page info is held; getPageInfo returns null until setPageInfo runs again.
     */
    public void resetPageInfo() {
        mPageInfo = null;
    }
}

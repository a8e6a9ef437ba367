/*
 * Bundles a call's url, response object, originating request and request type; the only
 * constructor sets all four fields from its arguments, replacing the POST default of reqType.
 */
package com.syrovio.framework.datatype.response;

import com.syrovio.framework.datatype.request.BaseRequest;
import com.syrovio.framework.datatype.request.ReqBody;

public class ResBody {
    public String url;
    public Object response;
    public ReqBody.ReqType reqType = ReqBody.ReqType.REQ_POST;
    public BaseRequest request;

    public ResBody(String _url, Object _response, BaseRequest _request, ReqBody.ReqType _reqType) {
        this.url = _url;
        this.response = _response;
        this.request = _request;
        this.reqType = _reqType;
    }
}

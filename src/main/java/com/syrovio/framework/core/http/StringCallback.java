/*
 * Receives the raw HTTP status and the body text, or the failure that kept them from arriving.
 */
package com.syrovio.framework.core.http;

import java.io.IOException;

public interface StringCallback {

    void onFailure(Exception e);

    void onResponse(int status, String result) throws IOException;
}

/*
 * Extends the base callbacks with submitting a ReqBody, executing it (may throw), and teardown.
 */
package com.syrovio.framework.datatype.module;

import com.syrovio.framework.datatype.request.ReqBody;

@SuppressWarnings("javadoc")
public interface IAsyncEventListener extends IBaseEventListener {

	boolean submit(ReqBody reqBody);

	void onExecute(ReqBody reqBody) throws Exception;

	void onDestroy();
}

/*
 * Subclass hooks behind LoadingController: supplying the content view and handling results,
 * errors, empty results and cancels.
 */
package com.syrovio.framework.datatype.module;

import android.view.View;

import com.syrovio.framework.datatype.response.ResBody;

@SuppressWarnings("javadoc")
public interface IModelEventListener {

	View getChildView();

	void handleResult(ResBody res);

	boolean handleEmpty();

	void handleCancel();

	void cancelEmpty();

	boolean handleError(String url, Object error);
}

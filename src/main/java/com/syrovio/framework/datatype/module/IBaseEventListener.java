/*
 * Callbacks a request reports through: loading, error, empty result, finish with a ResBody, and
 * cancel. LoadingController implements each of them by posting view updates.
 */
package com.syrovio.framework.datatype.module;

import com.syrovio.framework.datatype.response.ResBody;

@SuppressWarnings("javadoc")
public interface IBaseEventListener {

	/** 回调系统执行中 **/
	public void onLoading(boolean needProgress);

	/** 回调系统错误 **/
	public void onError(String url, Object errorRes, boolean showSysError);

	/** 回调结果为空 **/
	public void onEmpty(String url, String error);

	/** 回调系统成功 **/
	public void onFinish(ResBody response);

	/** 回调取消 **/
	public void onCancel(String url);
}

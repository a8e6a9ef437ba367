/*
 * Presenter that passes each of the three storage-response calls straight to mModel, inherited
 * from BasePresenter, returning its result unchanged and adding no logic of its own.
 */
package com.syrovio.framework.mvp.presenter;

import com.syrovio.framework.datatype.response.AliyunOssResponse;
import com.syrovio.framework.mvp.contract.IAliOssContract;
import com.syrovio.framework.mvp.core.IView;

public class AliOssPresenter<M extends IAliOssContract.IAliOssModel, V extends IView> extends BasePresenter<M, V> implements IAliOssContract.IAliOssPresenter {
    public AliOssPresenter(M model, V view) {
        super(model, view);
    }

    @Override
    public boolean getAliyunOss() {
        return mModel.getAliyunOss();
    }

    @Override
    public void saveAliyunOss(AliyunOssResponse aliyunOss) {
        mModel.saveAliyunOss(aliyunOss);
    }

    @Override
    public String getOssImgUrl() {
        return mModel.getOssImgUrl();
    }
}

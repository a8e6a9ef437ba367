/*
 * Groups a model interface of three storage-response calls with a presenter interface that
 * inherits them unchanged, letting a presenter forward each one.
 */
package com.syrovio.framework.mvp.contract;

import com.syrovio.framework.datatype.response.AliyunOssResponse;
import com.syrovio.framework.mvp.core.IModel;

public interface IAliOssContract {

    interface IAliOssModel extends IModel {
        void saveAliyunOss(AliyunOssResponse aliyunOss);

        boolean getAliyunOss();

        String getOssImgUrl();
    }

    interface IAliOssPresenter extends IAliOssModel {

    }

}

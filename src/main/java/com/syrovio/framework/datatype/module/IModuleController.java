package com.syrovio.framework.datatype.module;

import com.syrovio.framework.datatype.response.ResBody;

/**
 * 模块管理器
 */
public interface IModuleController {

    /** 模块后退 **/
    boolean launchBack();

    /** 模块加载 **/
    void launchForward();

    /**
     * 统一接收并且分发返回结果
     * 
     * @param msg
     * @return 返回是否成功处理了message
     */
    boolean handleMessageDelegate(ResBody msg);

}

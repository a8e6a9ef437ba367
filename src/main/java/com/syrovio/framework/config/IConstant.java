/*
 * Groups string keys and one request code as compile-time constants in nested interfaces: keys for
 * values passed between screens, keys for stored preferences, and keys for fields of request and
 * response data. Each field is implicitly public, static and final, so callers read them as
 * IConstant.IIntent.INTENT_KEY_ID and similar.
 */
package com.syrovio.framework.config;

public interface IConstant {

    interface IIntent {
        //分别对应intent数据的键值对
        String INTENT_KEY_ID = "intent_id";
        String INTENT_KEY_URL = "intent_url";
        String INTENT_KEY_ADDRESS = "intent_address";
        String INTENT_KEY_TYPE = "intent_type";
        String INTENT_KEY_TITLE = "intent_title";
        String INTENT_KEY_CONTENT = "intent_content";
        String INTENT_KEY_MODE = "intent_mode";
    }

    interface IPref {
        String PREFS_KEY_NET_TYPE = "net_type";//网络环境
        String PREFS_KEY_NET_URL = "net_url";//基础服务
        String PREFS_KEY_USER_TOKEN = "user_token";//登录令牌
        String PREFS_KEY_USER_AVATAR = "user_avatar";//登录头像

        /**
         * The stored key text must stay as written, because values saved earlier under it would no
         * longer be found if it changed.
         */
        String PREFS_KEY_USER_ID = "user_memmber_id";//用户id

        String PREFS_KEY_LETTER_MEMBERID = "letter_member_id";//信件联系人id

        String PREFS_KEY_MEMBER = "key_member";//标记扫码返回的用户id
    }

    interface IParam {
        String PARAM_KEY_DATA = "data";//请求或响应数据
        String PARAM_KEY_CODE = "code";//响应result_code
        String PARAM_KEY_MESSAGE = "message";//消息请求或响应
    }

    interface ICode {
        int REQUEST_CODE_REFRESH = 10010;
    }
}

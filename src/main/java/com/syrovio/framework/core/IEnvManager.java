/*
 * Declares how the current server environment is read and changed, and how the base URL, head and
 * H5 addresses are derived for the current environment or a given one; the enum ties each
 * environment to a stored key string.
 */
package com.syrovio.framework.core;

public interface IEnvManager {
    AppEnvironment getCurrentEnv();

    void setCurrentEnv(AppEnvironment appEnvironment);

    String getEnvUrl();

    String getEnvUrl(AppEnvironment appEnvironment);

    String getEnvHead();

    String getEnvHead(AppEnvironment appEnvironment);

    String getEnvH5(String webUrl);

    String getEnvHeadH5();

    enum AppEnvironment {
        //测试
        ALFA("1"),
        //预发布
        BETA("2"),
        //生产
        PROD("3"),
        //未知
        UNKN("4");

        private String key;

        public String getKey() {
            return key;
        }

        AppEnvironment(String key) {
            this.key = key;
        }

        /**
         * Matches on the key text, and an unknown or null key falls back to PROD, so getEnv("9")
         * returns PROD.
         */
        public static AppEnvironment getEnv(String key) {
            for (AppEnvironment env : AppEnvironment.values()) {
                if (env.key.equals(key)) {
                    return env;
                }
            }
            return PROD;
        }
    }
}

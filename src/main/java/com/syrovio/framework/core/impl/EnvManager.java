/*
 * Chooses the server environment and builds base URLs from it. On first use the environment is
 * read from preferences, defaulting to BETA, and kept in a field; setCurrentEnv updates both the
 * field and preferences. getEnvHead maps an environment to a root URL, and the other helpers
 * append "api/", "app" or a caller path to that root.
 */
package com.syrovio.framework.core.impl;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.config.IConstant.IPref;
import com.syrovio.framework.core.IEnvManager;

public class EnvManager implements IEnvManager {

    private AppEnvironment env;

    @Override
    public AppEnvironment getCurrentEnv() {
        // Preferences are read only once per instance, so a value stored elsewhere afterwards is
        // not seen unless setCurrentEnv is called.
        if (env == null) {
            String key = AppProxyFactory.getProxy().getPrefManager().getValue(IPref.PREFS_KEY_NET_TYPE, AppEnvironment.BETA.getKey());
            env = AppEnvironment.getEnv(key);
        }
        return env;
    }

    @Override
    public void setCurrentEnv(AppEnvironment env) {
        this.env = env;
        AppProxyFactory.getProxy().getPrefManager().saveValue(IPref.PREFS_KEY_NET_TYPE, env.getKey());
    }

    @Override
    public String getEnvUrl() {
        return getEnvUrl(getCurrentEnv());
    }


    @Override
    public String getEnvUrl(AppEnvironment env) {
        String head = getEnvHead(env);
        StringBuilder urlBuilder = new StringBuilder(head);
        urlBuilder.append("api/");
        return urlBuilder.toString();
    }

    @Override
    public String getEnvHead() {
        return getEnvHead(getCurrentEnv());
    }

    @Override
    public String getEnvHead(AppEnvironment env) {
        switch (env) {
            case ALFA:
                return "https://test1.example/";
            case BETA:
                return "https://test2.example/";
            case UNKN:
                // UNKN uses a custom root stored in preferences, falling back to the PROD root
                // when none is stored.
                return AppProxyFactory.getProxy().getPrefManager().getValue(IPref.PREFS_KEY_NET_URL, getEnvHead(AppEnvironment.PROD));
            case PROD:
                return "https://prod.example/";
        }
        // Any constant not listed in the switch falls back to the PROD root.
        return getEnvHead(AppEnvironment.PROD);
    }

    @Override
    public String getEnvH5(String api) {
        StringBuilder urlBuilder = new StringBuilder(getEnvHead());
        urlBuilder.append(api);
        return urlBuilder.toString();
    }

    @Override
    public String getEnvHeadH5() {
        String head = getEnvHead();
        StringBuilder urlBuilder = new StringBuilder(head);
        urlBuilder.append("app");
        return urlBuilder.toString();
    }

}

package com.syrovio.framework.core.impl;

import com.syrovio.framework.application.AppProxyFactory;
import com.syrovio.framework.core.IEnvManager;

public class EnvManager implements IEnvManager {

    private AppEnvironment env;

    @Override
    public AppEnvironment getCurrentEnv() {
        // Loaded lazily from prefs on first use, defaulting to BETA. Later calls reuse the
        // in-memory value.
        if (env == null) {
            String key = AppProxyFactory.getProxy().getPrefManager().getValue("net_type", AppEnvironment.BETA.getKey());
            env = AppEnvironment.getEnv(key);
        }
        return env;
    }

    @Override
    public void setCurrentEnv(AppEnvironment env) {
        // Updates memory and prefs together, so the choice survives a restart.
        this.env = env;
        AppProxyFactory.getProxy().getPrefManager().saveValue("net_type", env.getKey());
    }

    @Override
    public String getEnvUrl() {
        return getEnvUrl(getCurrentEnv());
    }


    @Override
    public String getEnvUrl(AppEnvironment env) {
        String head = getEnvHead(env);
        StringBuilder urLBuilder = new StringBuilder(head);
        urLBuilder.append("api/");
        return urLBuilder.toString();
    }

    @Override
    public String getEnvHead() {
        return getEnvHead(getCurrentEnv());
    }

    /**
     * UNKN uses a URL stored in prefs and falls back to the PROD head. Every head ends with "/",
     * so "api/" and "app" append directly.
     */
    @Override
    public String getEnvHead(AppEnvironment env) {
        switch (env) {
            case ALFA:
                return "https://test1.example/";
            case BETA:
                return "https://test2.example/";
            case UNKN:
                return AppProxyFactory.getProxy().getPrefManager().getValue("net_url", getEnvHead(AppEnvironment.PROD));
            case PROD:
                return "https://prod.example/";
        }
        return getEnvHead(AppEnvironment.PROD);
    }

    @Override
    public String getEnvH5(String api) {
        StringBuilder urLBuilder = new StringBuilder(getEnvHead());
        urLBuilder.append(api);
        return urLBuilder.toString();
    }

    @Override
    public String getEnvHeadH5() {
        String head = getEnvHead();
        StringBuilder urLBuilder = new StringBuilder(head);
        urLBuilder.append("app");
        return urLBuilder.toString();
    }

}

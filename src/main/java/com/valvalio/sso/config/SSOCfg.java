package com.valvalio.sso.config;

import com.valvalio.common.config.PropertiesConfig;

import java.util.HashMap;
import java.util.Map;

public class SSOCfg {

    private static Map<String, String> cfg_data = new HashMap<String, String>();

    static {
        try {
            PropertiesConfig cfg = new PropertiesConfig("sso.properties");
            cfg_data = cfg.getProperties();
        }
        catch (Exception e) {
            // do nothing
        }
    }

    public static String get(String key) {
        return cfg_data.get(key);
    }

}

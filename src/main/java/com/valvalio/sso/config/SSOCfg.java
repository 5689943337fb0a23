/*
 * Loads sso.properties through PropertiesConfig once, at class initialisation, and answers every
 * lookup from that map. If loading throws, the error is logged, the map stays empty and get gives
 * null for every key.
 */
package com.valvalio.sso.config;

import com.valvalio.common.config.PropertiesConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SSOCfg {

    private static final Logger log = Logger.getLogger(SSOCfg.class);

    private static Map<String, String> cfg_data = new HashMap<String, String>();

    static {
        try {
            PropertiesConfig cfg = new PropertiesConfig("sso.properties");
            cfg_data = cfg.getProperties();
        }
        catch (Exception e) {
            log.error("sso.properties load error:", e);
        }
    }

    public static String get(String key) {
        return cfg_data.get(key);
    }

}

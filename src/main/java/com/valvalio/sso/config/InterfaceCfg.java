/*
 * Loads interface.properties once into a static map from each key to its value split on '@', and
 * serves lookups from that map. Class initialization triggers the load, so lookups work without an
 * explicit getInstance call.
 */
package com.valvalio.sso.config;

import com.valvalio.common.config.PropertiesConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class InterfaceCfg {

    private static final Logger log = Logger.getLogger(InterfaceCfg.class);

    private static InterfaceCfg cfg;

    private static Map<String, String[]> cfg_data = new HashMap<String, String[]>(50);

    static {
        cfg = getInstance();
    }

    public static synchronized InterfaceCfg getInstance() {
        if (cfg == null) {
            cfg = new InterfaceCfg();
            try {
                PropertiesConfig cfg = new PropertiesConfig("interface.properties");
                Map<String, String> data = cfg.getProperties();
                if (data != null && data.size() > 0) {
                    for (String key : data.keySet()) {
                        // Splitting on '@' means a value such as com.x.Handler@login yields a
                        // two-element array, the form UrlRewriteFilter expects.
                        cfg_data.put(key, data.get(key).split("@"));
                    }
                }
            }
            catch (Exception e) {
                // On failure the instance is still returned and cfg is already set, so the load is
                // not retried and lookups return null for missing keys.
                log.error("interface.properties load error:", e);
            }
        }
        return cfg;
    }

    public static String[] getInterface(String key) {
        return cfg_data.get(key);
    }

}

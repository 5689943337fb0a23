// Stand-in for the missing framework class: the app's settings in global.properties.
package com.valvalio.common.config;

import java.util.HashMap;
import java.util.Map;

public class GlobalCfg {

    private static Map<String, String> cfg_data = new HashMap<String, String>();

    static {
        try {
            cfg_data = new PropertiesConfig("global.properties").getProperties();
        }
        catch (Exception e) {
            // no global.properties: every setting takes its default
        }
    }

    public static String getProperty(String key, String defaultValue) {
        String value = cfg_data.get(key);
        return value == null ? defaultValue : value;
    }

    public static String getVisitName() {
        return getProperty("visit.name", "visit");
    }

    public static String getCharset() {
        return getProperty("charset", "UTF-8");
    }

}

// Stand-in for the missing framework class: reads a properties file from the class path.
package com.valvalio.common.config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesConfig {

    private Map<String, String> properties = new HashMap<String, String>();

    public PropertiesConfig(String name) throws Exception {
        Properties props = new Properties();
        try (Reader reader = new InputStreamReader(PropertiesConfig.class.getClassLoader().getResourceAsStream(name), "UTF-8")) {
            props.load(reader);
        }
        for (String key : props.stringPropertyNames()) {
            this.properties.put(key, props.getProperty(key));
        }
    }

    public Map<String, String> getProperties() {
        return this.properties;
    }

}

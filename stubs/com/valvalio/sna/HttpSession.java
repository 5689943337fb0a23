// Stand-in for the missing framework class: a session read from the shared session cache (see SessionFactory).
// Its lines visit.KEY=value make up the visit, kept under the visit name; every other line is a string attribute.
package com.valvalio.sna;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionContext;

public class HttpSession implements javax.servlet.http.HttpSession {

    private String id;

    private Map<String, Object> attributes = new HashMap<String, Object>();

    HttpSession(String id, Properties props) {
        this.id = id;
        String prefix = GlobalCfg.getVisitName() + ".";
        Map<String, String> visit = new HashMap<String, String>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                visit.put(key.substring(prefix.length()), props.getProperty(key));
            }
            else {
                this.attributes.put(key, props.getProperty(key));
            }
        }
        if (!visit.isEmpty()) {
            this.attributes.put(GlobalCfg.getVisitName(), new Visit(visit));
        }
    }

    Properties toProperties() {
        Properties props = new Properties();
        for (Map.Entry<String, Object> attr : this.attributes.entrySet()) {
            if (attr.getValue() instanceof IVisit) {
                for (Map.Entry<String, String> item : ((IVisit) attr.getValue()).getAll().entrySet()) {
                    props.setProperty(attr.getKey() + "." + item.getKey(), item.getValue());
                }
            }
            else {
                props.setProperty(attr.getKey(), String.valueOf(attr.getValue()));
            }
        }
        return props;
    }

    public String getId() {
        return this.id;
    }

    public Object getAttribute(String name) {
        return this.attributes.get(name);
    }

    public Enumeration<String> getAttributeNames() {
        return Collections.enumeration(this.attributes.keySet());
    }

    public void setAttribute(String name, Object value) {
        this.attributes.put(name, value);
    }

    public void removeAttribute(String name) {
        this.attributes.remove(name);
    }

    public Object getValue(String name) {
        return this.getAttribute(name);
    }

    public String[] getValueNames() {
        return this.attributes.keySet().toArray(new String[0]);
    }

    public void putValue(String name, Object value) {
        this.setAttribute(name, value);
    }

    public void removeValue(String name) {
        this.removeAttribute(name);
    }

    // what follows belongs to the apps' own servlet containers, not to the shared cache

    public long getCreationTime() {
        // Throws in this stub, unlike the servlet HttpSession contract, where getCreationTime
        // returns the creation time in milliseconds since the epoch.
        throw new UnsupportedOperationException();
    }

    public long getLastAccessedTime() {
        throw new UnsupportedOperationException();
    }

    public ServletContext getServletContext() {
        throw new UnsupportedOperationException();
    }

    public void setMaxInactiveInterval(int interval) {
        throw new UnsupportedOperationException();
    }

    public int getMaxInactiveInterval() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public HttpSessionContext getSessionContext() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws in this stub, unlike the servlet HttpSession contract, where invalidate ends the
     * session and unbinds its attributes.
     */
    public void invalidate() {
        throw new UnsupportedOperationException();
    }

    /**
     * Always false in this stub, while the servlet HttpSession contract answers true for a session
     * the client does not yet know about.
     */
    public boolean isNew() {
        return false;
    }

    private static class Visit implements IVisit {

        private Map<String, String> data;

        Visit(Map<String, String> data) {
            this.data = data;
        }

        public String get(String key) {
            return this.data.get(key);
        }

        public Map<String, String> getAll() {
            return new HashMap<String, String>(this.data);
        }

        public boolean isValidate() {
            return "true".equals(this.data.get("VALIDATE"));
        }

    }

}

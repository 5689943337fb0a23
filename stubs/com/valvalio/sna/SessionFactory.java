// Stand-in for the missing framework class: the session cache that this server shares with the apps where users
// log in, kept as plain files under sna.cache.dir of global.properties, so that another process can fill it:
// <sna.cache.dir>/<WADE_SID>.properties is a session (see HttpSession), and the empty files
// <sna.cache.dir>/online/<app name>/<STAFF_ID>/<WADE_SID> are the online users of an app ("default" when unnamed).
package com.valvalio.sna;

import com.valvalio.common.config.GlobalCfg;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class SessionFactory {

    private static final File CACHE_DIR = new File(GlobalCfg.getProperty("sna.cache.dir", "target/sna-cache"));

    private File online;

    private SessionFactory(String appName) {
        this.online = new File(CACHE_DIR, "online/" + (appName == null ? "default" : appName));
    }

    public static SessionFactory getInstance() {
        return new SessionFactory(null);
    }

    /** a and b are not used by this stand-in. */
    public static SessionFactory getInstance(String a, String b, String appName) {
        return new SessionFactory(appName);
    }

    private File file(String wsid) {
        return new File(CACHE_DIR, wsid + ".properties");
    }

    public HttpSession getSessionCache(String wsid) throws IOException {
        File file = this.file(wsid);
        if (!file.isFile()) {
            return null;
        }
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        return new HttpSession(wsid, props);
    }

    public void setSessionCache(String wsid, HttpSession session) throws IOException {
        try (Writer writer = Files.newBufferedWriter(this.file(wsid).toPath(), StandardCharsets.UTF_8)) {
            session.toProperties().store(writer, null);
        }
    }

    public void removeSessionCache(String wsid) {
        this.file(wsid).delete();
    }

    /** This stand-in keeps all of a session's data in the session's one file. */
    public void removeSessionDataCache(String wsid) {
        this.removeSessionCache(wsid);
    }

    public Set<String> getOnLineUniqueSet() {
        return names(this.online);
    }

    public Set<String> getOnLineWSIDSet(String staffId) {
        return names(new File(this.online, staffId));
    }

    public void removeOnLine(String staffId, String wsid) {
        File staff = new File(this.online, staffId);
        new File(staff, wsid).delete();
        staff.delete(); // goes only once empty, when the user's last session has gone
    }

    private static Set<String> names(File dir) {
        Set<String> names = new TreeSet<String>();
        String[] list = dir.list();
        if (list != null) {
            Collections.addAll(names, list);
        }
        return names;
    }

}

/*
 * Runs the SSO web app from src/main/webapp at /sso and a second context at /app behind
 * CommonSSOFilter, both in one Jetty server on port 18080, and drives them over HTTP. Tests set up
 * state by writing session files and empty online marker files under target/sna-cache. emptyCache
 * wipes that directory before each test, so no session carries over from one test to the next.
 * Requests go through open, post and read, which send a form body and return the trimmed response
 * text. The assertions check the JSON answers, and the files left on disk after logout.
 */
package com.valvalio.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvalio.sso.view.filter.CommonSSOFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The /sso app as web.xml joins it, and a client app at /app behind CommonSSOFilter, in one Jetty. */
public class SSOServerTest {

    /**
     * Root under which the tests write session files and online markers; it is removed whole
     * before each test.
     */
    private static final File CACHE = new File("target/sna-cache");

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server(18080); // the port of src/test/resources/sso.properties
        // Puts annotation scanning ahead of jetty-web.xml processing for every web app of this
        // server, so annotated servlets and filters of the /sso app are found; this has to happen
        // before start().
        Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
                AnnotationConfiguration.class.getName());
        // A null parent, because the context is joined to the server through the HandlerList
        // below.
        ServletContextHandler app = new ServletContextHandler(null, "/app");
        // Only plain REQUEST dispatches pass the filter, not forwards or includes.
        app.addFilter(CommonSSOFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        // Echoes the first cookie of the request as name=value, or "none" when the request carries
        // no cookie, so a test can see what reached the page after CommonSSOFilter.
        app.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
                Cookie[] cookies = req.getCookies();
                res.getWriter().write(cookies == null ? "none" : cookies[0].getName() + "=" + cookies[0].getValue());
            }
        }), "/*");
        // HandlerList offers each request to the /sso web app first and then to /app, stopping at
        // the first handler that handles it.
        server.setHandler(new HandlerList(new WebAppContext("src/main/webapp", "/sso"), app));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Before
    public void emptyCache() throws IOException {
        if (CACHE.exists()) {
            // Reverse order puts each child path before its parent, so every directory is already
            // empty when its delete runs; the cache root goes too.
            Files.walk(CACHE.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Writes <wsid>.properties with the given property lines, such as visit.STAFF_ID=S1.
     * Files.write truncates a file of the same name.
     */
    private static File session(String wsid, String lines) throws IOException {
        CACHE.mkdirs();
        File file = new File(CACHE, wsid + ".properties");
        Files.write(file.toPath(), lines.getBytes("UTF-8"));
        return file;
    }

    /**
     * Creates the empty file online/<app>/<staffId>/<wsid> and any missing parent directories;
     * createNewFile leaves an existing file untouched.
     */
    private static File online(String app, String staffId, String wsid) throws IOException {
        File file = new File(CACHE, "online/" + app + "/" + staffId + "/" + wsid);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://localhost:18080" + path).openConnection();
    }

    private static String read(HttpURLConnection conn) throws IOException {
        // getInputStream throws for error statuses such as 403 or 404, which is why routing reads
        // those with getResponseCode instead.
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter only matches at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next().trim();
        }
    }

    private static String post(String path, String form) throws IOException {
        HttpURLConnection conn = open(path);
        // setDoOutput makes HttpURLConnection send a POST. With no content type set, it sends the
        // body as application/x-www-form-urlencoded, and the form values are sent unencoded.
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        return read(conn);
    }

    @Test
    public void verifyUsesTheTicketUp() throws Exception {
        // The test expects ticket_id t1-s1 to match session s1 with TICKET_ID=t1. A second
        // identical verify must fail with code 1005, while the visit of s1 stays readable.
        session("s1", "TICKET_ID=t1\nvisit.STAFF_ID=S1\nvisit.VALIDATE=true\n");
        assertEquals("{\"x_resultcode\":\"0\",\"CODE\":\"0\"}", post("/sso/ticket/verify", "ticket_id=t1-s1"));
        assertTrue(post("/sso/ticket/verify", "ticket_id=t1-s1").contains("\"CODE\":\"1005:"));
        assertTrue(post("/sso/visit", "WADE_SID=s1").contains("\"STAFF_ID\":\"S1\""));
    }

    @Test
    public void verifyNamesEachBadTicketAndKeepsTheTicket() throws Exception {
        // Each bad form gets its own code: empty (1001), no dash (1002), nothing after the dash
        // (1003), s2 with no session file (1004) and the wrong ticket t2 (1006). The final success
        // shows that none of these failures removed TICKET_ID.
        session("s1", "TICKET_ID=t1\n");
        assertTrue(post("/sso/ticket/verify", "ticket_id=").contains("\"CODE\":\"1001:"));
        assertTrue(post("/sso/ticket/verify", "ticket_id=t1").contains("\"CODE\":\"1002:"));
        assertTrue(post("/sso/ticket/verify", "ticket_id=t1-").contains("\"CODE\":\"1003:"));
        assertTrue(post("/sso/ticket/verify", "ticket_id=t1-s2").contains("\"CODE\":\"1004:"));
        assertTrue(post("/sso/ticket/verify", "ticket_id=t2-s1").contains("\"CODE\":\"1006:"));
        assertTrue(post("/sso/ticket/verify", "ticket_id=t1-s1").contains("\"CODE\":\"0\""));
    }

    @Test
    public void visitAnswersTheVisitFields() throws Exception {
        session("s1", "visit.STAFF_ID=S1\nvisit.STAFF_NAME=Ann\nvisit.VALIDATE=true\n");
        String visit = post("/sso/visit", "WADE_SID=s1");
        assertTrue(visit.startsWith("{\"x_resultcode\":\"0\""));
        assertTrue(visit.contains("\"STAFF_NAME\":\"Ann\""));
    }

    @Test
    public void visitRefusesWhatIsMissingOrNotValid() throws Exception {
        // s1 has no visit lines, s2 has VALIDATE=false and s3 has no file at all, so the four
        // calls below meet four different errors.
        session("s1", "TICKET_ID=t1\n");
        session("s2", "visit.STAFF_ID=S2\nvisit.VALIDATE=false\n");
        String error = "{\"x_resultcode\":\"-1\",\"x_resultinfo\":";
        assertEquals(error + "\"parameter WADE_SID is null\"}", post("/sso/visit", "WADE_SID="));
        assertEquals(error + "\"session does not exist\"}", post("/sso/visit", "WADE_SID=s3"));
        assertEquals(error + "\"visit does not exist\"}", post("/sso/visit", "WADE_SID=s1"));
        assertEquals(error + "\"visit is not validate\"}", post("/sso/visit", "WADE_SID=s2"));
    }

    @Test
    public void listShowsTheOnlineUsersOfOneApp() throws Exception {
        // Both markers sit under crm, but only S1 has a session file, so the list must leave out
        // the marker named gone. hr has no markers and must give an empty result set.
        session("s1", "visit.STAFF_ID=S1\nvisit.VALIDATE=true\n");
        online("crm", "S1", "s1");
        online("crm", "S2", "gone");
        assertEquals("{\"x_resultcode\":\"0\",\"x_resultset\":[]}", post("/sso/visit/list", "APP_NAME=hr"));
        String list = post("/sso/visit/list", "APP_NAME=crm");
        assertTrue(list.contains("\"WADE_SID\":\"s1\""));
        assertFalse(list.contains("gone"));
    }

    @Test
    public void logoutRemovesTheSessionAndTheOnlineEntry() throws Exception {
        File session = session("s1", "visit.STAFF_ID=S1\nvisit.VALIDATE=true\n");
        // The marker goes under default because the logout form names no app; the list call at the
        // end sends no app either.
        File online = online("default", "S1", "s1");
        assertEquals("{\"x_resultcode\":\"0\"}", post("/sso/logout", "WADE_SID=s1"));
        assertFalse(session.exists());
        assertFalse(online.exists());
        assertTrue(post("/sso/visit", "WADE_SID=s1").contains("session does not exist"));
        assertFalse(post("/sso/visit/list", "").contains("s1"));
    }

    @Test
    public void routing() throws Exception {
        // A direct call to the handler servlet must be refused with 403 and an unmapped path must
        // give 404. A JSP must still run, and a GET to a service must answer with an error asking
        // for POST.
        assertEquals(403, open("/sso/handler?clazz=com.valvalio.sso.view.handler.VisitHandler&method=list").getResponseCode());
        assertEquals(404, open("/sso/visit/all").getResponseCode());
        assertEquals("ok", read(open("/sso/probe.jsp")));
        assertTrue(read(open("/sso/visit?WADE_SID=s1")).contains("please use POST method"));
    }

    @Test
    public void clientAppLogsInThroughCommonSSOFilter() throws Exception {
        session("s1", "TICKET_ID=t1\n");
        // The first request with ssotoken=t1-s1 must pass the WADE_SID cookie on to the page and
        // also set it with Set-Cookie. The same token a second time must bring neither.
        HttpURLConnection conn = open("/app/page?ssotoken=t1-s1");
        assertEquals("WADE_SID=s1", read(conn));
        assertTrue(conn.getHeaderField("Set-Cookie").startsWith("WADE_SID=s1;Path=/"));
        conn = open("/app/page?ssotoken=t1-s1");
        assertEquals("none", read(conn));
        assertNull(conn.getHeaderField("Set-Cookie"));
    }

}

/*
 * Servlet filter that logs a user in from an ssotoken request parameter when the current session
 * holds no validated visit. It sends the token with a GET to the configured sso.login.server.addr,
 * copying the caller's headers. If the server answers 200 with a body carrying a zero
 * x_resultcode, each Set-Cookie header of the reply is turned into a Cookie. Those cookies pass on
 * through CommonSSORequestWrapper, so the rest of the chain sees them as request cookies and the
 * browser receives them as well. In every other case the request continues unchanged, so the
 * filter never blocks a request.
 */
package com.valvalio.sso.view.filter;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.sso.config.SSOCfg;
import com.valvalio.sso.view.filter.wrapper.CommonSSORequestWrapper;
import com.valvalio.web.util.BaseUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class CommonSSOFilter implements Filter {

    private static final Logger log = Logger.getLogger(CommonSSOFilter.class);

    public void init(FilterConfig config) throws ServletException {}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        String ssotoken = req.getParameter("ssotoken");
        boolean isSessionValid = false;
        // getSession(false) keeps the filter from creating a session just to check for a visit.
        HttpSession session = req.getSession(false);
        if (null != session) {
            Object obj = session.getAttribute(GlobalCfg.getVisitName());
            if (null != obj) {
                IVisit visit = (IVisit) obj;
                if (visit.isValidate()) {
                    isSessionValid = true;
                }
            }
        }
        // A session that already holds a validated visit skips the remote call even when a token
        // is present.
        if (!isSessionValid && null != ssotoken && !"".equals(ssotoken)) {
            List<Cookie> cookies = ssoAutoLogin(req, ssotoken);
            // Null covers every failure: no address configured, a non-200 reply, a failed result
            // code, missing headers or an exception.
            if (null != cookies) {
                chain.doFilter(new CommonSSORequestWrapper(req, res, cookies), res);
            }
            else {
                chain.doFilter(req, res);
            }
        }
        else {
            chain.doFilter(req, res);
        }
    }

    public void destroy() {}

    /**
     * Returns the cookies built from the login server's reply, or null on any failure; exceptions
     * are logged here rather than thrown to doFilter.
     */
    private List<Cookie> ssoAutoLogin(HttpServletRequest req, String ssotoken) {
        if (null != ssotoken && !"".equals(ssotoken)) {
            String url = SSOCfg.get("sso.login.server.addr");
            if (null == url || url.equals("")) {
                return null;
            }
            // A new client is created for each call and closed in the finally block, whatever the
            // outcome.
            CloseableHttpClient client = HttpClients.createDefault();
            try {
                // The token is URL-encoded in the global charset before being appended as the only
                // query parameter.
                HttpGet httpGet = new HttpGet(url + "?ssotoken=" + URLEncoder.encode(ssotoken, GlobalCfg.getCharset()));
                // 传递需要的Header
                Enumeration headerNames = req.getHeaderNames();// 获取所有的请求头
                while (headerNames.hasMoreElements()) {
                    String key = (String) headerNames.nextElement();
                    String value = req.getHeader(key);

                    // Connection and X-Forwarded-For are not copied; both are set explicitly after
                    // the loop.
                    if ("Connection".equalsIgnoreCase(key)) {
                        continue;
                    }
                    if ("X-Forwarded-For".equalsIgnoreCase(key)) {
                        continue;
                    }
                    httpGet.setHeader(key, value);

                }
                // X-Forwarded-For carries the resolved client IP rather than the incoming header
                // value, and is omitted when no IP is found.
                String ip = BaseUtil.getClientIP(req);
                if (null != ip && !"".equals(ip)) {
                    httpGet.setHeader("X-Forwarded-For", ip);
                }
                httpGet.setHeader("Connection", "close");
                HttpResponse httpResponse = client.execute(httpGet);
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    return this.createCookiesFromLoginResponse(httpResponse);
                }
                else {
                    if (log.isDebugEnabled()) {
                        log.debug("票据验证异常, 状态码:" + httpResponse.getStatusLine().getStatusCode());
                    }
                    return null;
                }
            }
            catch (Exception ex) {
                log.error("SSO Auto Login Error:", ex);
                return null;
            }
            finally {
                HttpClientUtils.closeQuietly(client);
            }
        }
        return null;
    }

    /**
     * Reads the body as a string and requires the text "x_resultcode":"0" after its first
     * character. Only headers named exactly Set-Cookie are used. When the check passes and headers
     * exist but none of them is a Set-Cookie header, the result is an empty list rather than null,
     * so doFilter still wraps the request.
     */
    private List<Cookie> createCookiesFromLoginResponse(HttpResponse httpResponse) throws Exception {
        String content = EntityUtils.toString(httpResponse.getEntity());
        if (null != content && !"".equals(content) && content.indexOf("\"x_resultcode\":\"0\"") > 0) {
            Header[] headers = httpResponse.getAllHeaders();
            if (null != headers && headers.length > 0) {
                List<Cookie> cookies = new ArrayList<Cookie>();
                for (Header header : headers) {
                    String name = header.getName();
                    String value = header.getValue();
                    if ("Set-Cookie".equals(name)) {
                        if (log.isDebugEnabled()) {
                            log.debug("sso login cookie name:" + name + ", value:" + header.getValue());
                        }
                        Cookie cookie = this.createCookieFromSetCookieString(value);
                        if (null != cookie) {
                            cookies.add(cookie);
                        }
                    }
                }
                return cookies;
            }
        }
        return null;
    }

    /**
     * The first ';'-separated item is the name and value, split at the first '='. Later items set
     * Path, Domain or Max-Age. Example: "SID=a=b; Path=/; Max-Age=3600; Secure" gives name SID,
     * value "a=b", path "/" and max age 3600. Secure has no '=' and is dropped; HttpOnly and
     * Expires are also not kept.
     */
    private Cookie createCookieFromSetCookieString(String cookieStr) throws Exception {
        if (null != cookieStr && !"".equals(cookieStr)) {
            String[] items = cookieStr.split(";");
            Cookie ck = null;
            int n = 0;
            for (String item : items) {
                String[] kv = item.trim().split("=", 2);
                // If the first item has no '=', ck stays null, every later attribute is skipped
                // and null is returned.
                if (n == 0 && kv.length > 1) {
                    ck = new Cookie(kv[0], kv[1]);
                }
                else if (null != ck && kv.length > 1) {
                    if ("Path".equalsIgnoreCase(kv[0])) {
                        ck.setPath(kv[1]);
                    }
                    else if ("Domain".equalsIgnoreCase(kv[0])) {
                        ck.setDomain(kv[1]);
                    }
                    else if ("Max-Age".equalsIgnoreCase(kv[0]) && StringUtils.isNumeric(kv[1])) {
                        ck.setMaxAge(Integer.parseInt(kv[1]));
                    }
                    else if ("Expires".equalsIgnoreCase(kv[0])) {
                        // Expires is ignored
                    }

                }
                n++;
            }
            return ck;
        }
        return null;
    }

}

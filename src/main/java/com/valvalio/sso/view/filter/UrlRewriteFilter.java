/*
 * Maps public /sso/... paths onto the internal handler servlet. The part after /sso/ is looked up
 * in InterfaceCfg, and a two-part entry forwards the request to /handler with that class and
 * method. Paths ending /probe.jsp pass straight through. Any URI containing /handler gets 403, and
 * unmatched or unknown paths get 404.
 */
package com.valvalio.sso.view.filter;

import com.valvalio.sso.config.InterfaceCfg;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlRewriteFilter implements Filter {

    private static final Pattern pattern = Pattern.compile("^/sso/([a-zA-z0-9\\/]+)$");

    public void init(FilterConfig config) throws ServletException {}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        
        String uri = req.getRequestURI();
        if(uri.endsWith("/probe.jsp")){
            chain.doFilter(req, res);
            return;
        }
        // Refusing /handler here leaves the forward below as the only route into the handler.
        if(null == uri || "".equals(uri) || uri.indexOf("/handler") > -1){
            res.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        Matcher m = pattern.matcher(uri);
        if(!m.find()){
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Example: /sso/ticket/verify looks up the key ticket/verify.
        String[] intf = InterfaceCfg.getInterface(m.replaceFirst("$1"));
        if (null == intf || intf.length != 2) {
            res.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        req.getRequestDispatcher("/handler?clazz="+intf[0]+"&method="+intf[1]).forward(req, res);
    }

    public void destroy() {}

}

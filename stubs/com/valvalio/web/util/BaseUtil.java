// Stand-in for the missing framework class.
package com.valvalio.web.util;

import javax.servlet.http.HttpServletRequest;

public class BaseUtil {

    /** The first address of X-Forwarded-For, else the peer's address. */
    public static String getClientIP(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (ip == null || "".equals(ip)) {
            return request.getRemoteAddr();
        }
        return ip.split(",")[0].trim();
    }

}

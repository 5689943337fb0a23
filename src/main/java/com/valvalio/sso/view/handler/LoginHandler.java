/*
 * Redeems an ssotoken through TicketHandler.useTicket and, on success, sets the SNA session cookie
 * with path "/". The base POST check is overridden so GET requests are accepted.
 */
package com.valvalio.sso.view.handler;

import com.valvalio.common.util.Utility;
import com.valvalio.sna.config.SNACfg;
import com.valvalio.sso.view.BaseHttpHandler;

import javax.servlet.http.Cookie;

public class LoginHandler extends BaseHttpHandler {

    /** CommonSSOFilter of the client apps logs in with GET. */
    @Override
    public boolean beforeMethodInvoke() throws Exception {
        return true;
    }
    
    public void login() throws Exception {
        String ssotoken = this.getParameter("ssotoken");
        String code = TicketHandler.useTicket(ssotoken);
        if (!"0".equals(code)) {
            Utility.error(code);
        }
        // The cookie value is the part after the first '-': "t1-abc" gives "abc".
        Cookie cookie = new Cookie(SNACfg.COOKIE_NAME, ssotoken.substring(ssotoken.indexOf("-") + 1));
        cookie.setPath("/");
        this.getResponse().addCookie(cookie);
    }
    
}

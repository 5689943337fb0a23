/*
 * Ends an SNA session whose id arrives in the parameter named after the session cookie. The staff
 * id from the session's visit is removed from the online records, then the session and its data
 * are dropped from the cache. An id with no cached session changes nothing.
 */
package com.valvalio.sso.view.handler;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.util.Utility;
import com.valvalio.sna.SessionFactory;
import com.valvalio.sna.config.SNACfg;
import com.valvalio.sso.Constants;
import com.valvalio.sso.view.BaseHttpHandler;

import javax.servlet.http.HttpSession;

public class LogoutHandler extends BaseHttpHandler {

    private static final String WSID_NAME = SNACfg.COOKIE_NAME;
    
    public void logout() throws Exception {
        String wsid = this.getParameter(WSID_NAME);
        if (wsid == null || "".equals(wsid)) {
            Utility.error("parameter " + WSID_NAME + " is null");
        }

        HttpSession session = SessionFactory.getInstance().getSessionCache(wsid);
        if (session != null) {
            Object obj = session.getAttribute(GlobalCfg.getVisitName());
            if (obj != null) {
                String staffId = ((IVisit) obj).get(Constants.STAFF_ID);
                SessionFactory.getInstance().removeOnLine(staffId, wsid);
            }
            // Both cache entries are removed even when the session holds no visit.
            SessionFactory.getInstance().removeSessionCache(wsid);
            SessionFactory.getInstance().removeSessionDataCache(wsid);
        }

    }
}

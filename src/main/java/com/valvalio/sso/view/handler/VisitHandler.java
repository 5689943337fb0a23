/*
 * Exposes SNA session visits through setAjax. visit returns every field of the validated visit for
 * the session id passed in the parameter named after the cookie. list walks each online staff id
 * of the application named by APP_NAME and gathers the visit fields of each of their cached
 * sessions.
 */
package com.valvalio.sso.view.handler;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.common.util.Utility;
import com.valvalio.sna.SessionFactory;
import com.valvalio.sna.config.SNACfg;
import com.valvalio.sso.Constants;
import com.valvalio.sso.view.BaseHttpHandler;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class VisitHandler extends BaseHttpHandler {

    private static final String WSID_NAME = SNACfg.COOKIE_NAME;

    public void visit() throws Exception {
        String wsid = this.getParameter(WSID_NAME);
        if (wsid == null || "".equals(wsid)) {
            // Each failed check goes to Utility.error with its own message: missing id, no cached
            // session, no visit, or a visit that is not validated.
            Utility.error("parameter " + WSID_NAME + " is null");
        }
        HttpSession session = SessionFactory.getInstance().getSessionCache(wsid);
        if (session == null) {
            Utility.error("session does not exist");
        }
        Object obj = session.getAttribute(GlobalCfg.getVisitName());
        if (obj == null) {
            Utility.error("visit does not exist");
        }
        IVisit visit = (IVisit) obj;
        if (!visit.isValidate()) {
            Utility.error("visit is not validate");
        }
        Map<String, String> map = visit.getAll();
        // The visit's fields are copied into a new DataMap, which becomes the ajax result.
        IData ret = new DataMap();
        ret.putAll(map);
        this.setAjax(ret);
    }

    public void list() throws Exception {
        HttpSession session = null;
        Object obj = null;
        String appName = this.getParameter("APP_NAME");
        // The factory is selected by APP_NAME alone; the other two arguments are null.
        SessionFactory factory = SessionFactory.getInstance(null, null, appName);
        IDataset list = new DatasetList();
        Set<String> staffs = factory.getOnLineUniqueSet();
        if (staffs != null && staffs.size() > 0) {
            for (String staffId : staffs) {
                // Blank staff ids and staff with no session ids are skipped.
                if (staffId == null || "".equals(staffId)) {
                    continue;
                }
                Set<String> wsids = factory.getOnLineWSIDSet(staffId);
                if (wsids == null || wsids.size() <= 0) {
                    continue;
                }
                for (String onlineWSID : wsids) {
                    session = factory.getSessionCache(onlineWSID);
                    // Session ids whose session is no longer cached, or whose session has no
                    // visit, are skipped without error.
                    if (session == null) {
                        continue;
                    }
                    obj = session.getAttribute(GlobalCfg.getVisitName());
                    if (obj == null) {
                        continue;
                    }
                    Map<String, String> map = ((IVisit) obj).getAll();
                    // Only visits that carry a STAFF_ID are listed. WADE_SID is added to each
                    // entry, so several sessions of the same staff member can be told apart.
                    if (map != null && map.containsKey(Constants.STAFF_ID)) {
                        map.put("WADE_SID", onlineWSID);
                        list.add(map);
                    }
                }
            }
        }
        this.setAjax(list);
    }

}

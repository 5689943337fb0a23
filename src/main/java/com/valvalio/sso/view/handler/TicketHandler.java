/*
 * Checks one-time tickets of the form TICKET_ID-WADE_SID against the TICKET_ID attribute of the
 * cached SNA session. verify returns the result code as the CODE ajax value, and LoginHandler
 * calls useTicket directly.
 */
package com.valvalio.sso.view.handler;

import com.valvalio.sna.HttpSession;
import com.valvalio.sna.SessionFactory;
import com.valvalio.sso.view.BaseHttpHandler;

public class TicketHandler extends BaseHttpHandler {

    public void verify() throws Exception {
        this.setAjax("CODE", useTicket(this.getParameter("ticket_id")));
    }

    /** Uses up a ticket <TICKET_ID>-<WADE_SID>: "0" when it held, else the code of why not. */
    static String useTicket(String ticket) throws Exception {
        if (null == ticket || ticket.length() == 0) {
            return "1001:ticket is null";
        }
        // The split is at the first '-' only, so "t1-a-b" gives ticket id "t1" and sid "a-b".
        int index = ticket.indexOf("-");
        if (index == -1) {
            return "1002:bad request data";
        }
        // 解析票据
        String ticketId = ticket.substring(0, index);
        String wsid = ticket.substring(index + 1);
        // "t1-" has an empty sid and returns 1003.
        if (null == wsid || wsid.length() == 0) {
            return "1003:sid is null";
        }
        HttpSession session = SessionFactory.getInstance().getSessionCache(wsid);
        if (null == session) {
            return "1004:session does not exist";
        }
        String s_ticket = (String) session.getAttribute("TICKET_ID");
        if (null == s_ticket || s_ticket.length() == 0) {
            return "1005:bad ticket";
        }
        if (!ticketId.equals(s_ticket)) {
            return "1006:verify ticket failed";
        }
        // Removing the attribute makes the ticket single-use: a second call with the same ticket
        // returns 1005. The change is written back to the cache through setSessionCache.
        session.removeAttribute("TICKET_ID");
        // 更新到Session缓存
        SessionFactory.getInstance().setSessionCache(wsid, session);
        return "0";
    }
}

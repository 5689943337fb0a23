package com.valvalio.sso.view.handler;

import com.valvalio.sna.HttpSession;
import com.valvalio.sna.SessionFactory;
import com.valvalio.sso.view.BaseHttpHandler;

public class TicketHandler extends BaseHttpHandler {

    public void verify() throws Exception {
        String ticket = this.getParameter("ticket_id");
        if (null == ticket || ticket.length() == 0) {
            this.setAjax("CODE", "1001:ticket is null");
            return;
        }
        int index = ticket.indexOf("-");
        if (index == -1) {
            this.setAjax("CODE", "1002:bad request data");
            return;
        }
        // 解析票据
        String ticketId = ticket.substring(0, index);
        String wsid = ticket.substring(index + 1);
        if (null == wsid || wsid.length() == 0) {
            this.setAjax("CODE", "1003:sid is null");
            return;
        }
        HttpSession session = SessionFactory.getInstance().getSessionCache(wsid);
        if (null == session) {
            this.setAjax("CODE", "1004:session does not exist");
            return;
        }
        String s_ticket = (String) session.getAttribute("TICKET_ID");
        if (null == s_ticket || s_ticket.length() == 0) {
            this.setAjax("CODE", "1005:bad ticket");
            return;
        }
        if (!ticketId.equals(s_ticket)) {
            this.setAjax("CODE", "1006:verify ticket failed");
            return;
        }
        session.removeAttribute("TICKET_ID");
        // 更新到Session缓存
        SessionFactory.getInstance().setSessionCache(wsid, session);
        this.setAjax("CODE", "0");
    }
}

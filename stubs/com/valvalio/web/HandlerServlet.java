// Stand-in for the missing framework servlet behind /handler?clazz=...&method=...: it makes the handler
// that clazz names, calls beforeMethodInvoke() and then the method, and answers in JSON.
package com.valvalio.web;

import com.google.gson.Gson;
import com.valvalio.common.config.GlobalCfg;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HandlerServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> ajax = new LinkedHashMap<String, Object>();
        ajax.put("x_resultcode", "0");
        try {
            BaseHttpHandler handler = (BaseHttpHandler) Class.forName(request.getParameter("clazz")).newInstance();
            handler.init(request, response, ajax);
            if (handler.beforeMethodInvoke()) {
                handler.getClass().getMethod(request.getParameter("method")).invoke(handler);
            }
        }
        catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            ajax.clear();
            ajax.put("x_resultcode", "-1");
            ajax.put("x_resultinfo", String.valueOf(cause.getMessage()));
        }
        response.setContentType("application/json;charset=" + GlobalCfg.getCharset());
        response.getWriter().write(new Gson().toJson(ajax));
    }

}

// Stand-in for the missing framework class: a handler that HandlerServlet makes for one request.
package com.valvalio.web;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.IVisit;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseHttpHandler {

    private HttpServletRequest request;

    private HttpServletResponse response;

    private Map<String, Object> ajax;

    void init(HttpServletRequest request, HttpServletResponse response, Map<String, Object> ajax) {
        this.request = request;
        this.response = response;
        this.ajax = ajax;
    }

    public abstract int getType();

    public abstract IVisit getVisit();

    /** Runs before the handler's method, which runs only when this answers true. */
    public abstract boolean beforeMethodInvoke() throws Exception;

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public HttpServletResponse getResponse() {
        return this.response;
    }

    public String getParameter(String name) {
        return this.request.getParameter(name);
    }

    public void setAjax(IData data) {
        this.ajax.putAll(data);
    }

    public void setAjax(IDataset list) {
        this.ajax.put("x_resultset", list);
    }

    public void setAjax(String key, String value) {
        this.ajax.put(key, value);
    }

}

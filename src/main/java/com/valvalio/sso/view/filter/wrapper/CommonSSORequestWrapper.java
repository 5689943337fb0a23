/*
 * Request wrapper that merges extra cookies into those of the wrapped request and reports the
 * merged set from getCookies. The merge is keyed by cookie name, so an appended cookie replaces an
 * incoming one with the same name. Each appended cookie is also written to the response as an
 * HttpOnly Set-Cookie header. The array is built once in the constructor.
 */
package com.valvalio.sso.view.filter.wrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class CommonSSORequestWrapper extends HttpServletRequestWrapper {
    private transient HttpServletRequest _request;

    private transient HttpServletResponse _response;

    private transient Map<String, Cookie> cookieMap = new HashMap<String, Cookie>();

    private transient Cookie[] cookies = null;

    public CommonSSORequestWrapper(HttpServletRequest request, HttpServletResponse response, List<Cookie> appendCookies) {
        super(request);
        this._request = request;
        this._response = response;

        Cookie[] cks = this._request.getCookies();
        if (null != cks && cks.length > 0) {
            for (Cookie ck : cks) {
                cookieMap.put(ck.getName(), ck);
            }
        }
        if (null != appendCookies && appendCookies.size() > 0) {
            for (Cookie ck : appendCookies) {
                cookieMap.put(ck.getName(), ck);
                // 把新的Cookie也与Response一起返回
                _response.addHeader("Set-Cookie", ck.getName() + "=" + ck.getValue()
                        + (null != ck.getPath() ? ";Path=" + ck.getPath() : "")
                        + (null != ck.getDomain() ? ";Domain=" + ck.getDomain() : "")
                        + (ck.getMaxAge() >= 0 ? ";Max-Age=" + ck.getMaxAge() : "") + ";HttpOnly");
            }
        }
        // 把Cookie对象转为数组
        Collection collection = cookieMap.values();
        // The order follows HashMap iteration, not the order of the request's cookies.
        cookies = new Cookie[collection.size()];
        collection.toArray(cookies);
    }

    @Override
    public Cookie[] getCookies() {
        // Returns an empty array, not null, when there are no cookies at all.
        return this.cookies;
    }

}

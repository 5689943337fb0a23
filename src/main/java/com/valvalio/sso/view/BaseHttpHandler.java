/*
 * Base for the SSO handlers: it reports no visit and type 0, and before each handler method it
 * routes non-POST requests to Utility.error unless sso.debug is "true".
 */
package com.valvalio.sso.view;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.util.Utility;

public class BaseHttpHandler extends com.valvalio.web.BaseHttpHandler {

    /**
     * Read once at class initialization, so later changes to sso.debug are not seen.
     */
    private static boolean isDebug = "true".equals(GlobalCfg.getProperty("sso.debug", "false"));

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public IVisit getVisit() {
        return null;
    }

    @Override
    public boolean beforeMethodInvoke() throws Exception {
        if (!isDebug && !"POST".equals(this.getRequest().getMethod())) {
            Utility.error("please use POST method");
        }
        return true;
    }

}

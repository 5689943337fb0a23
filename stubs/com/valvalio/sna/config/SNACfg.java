// Stand-in for the missing framework class.
package com.valvalio.sna.config;

public class SNACfg {

    /** The name of the session cookie and parameter. */
    public static final String COOKIE_NAME = "WADE_SID";

}

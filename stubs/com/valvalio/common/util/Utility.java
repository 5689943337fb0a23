// Stand-in for the missing framework class.
package com.valvalio.common.util;

public class Utility {

    /** Ends the running handler with this message. */
    public static void error(String message) throws Exception {
        throw new Exception(message);
    }

}

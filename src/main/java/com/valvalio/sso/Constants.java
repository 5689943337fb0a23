/*
 * Holds the key used to read a staff id from a visit.
 */
package com.valvalio.sso;

public class Constants {
    public static final String STAFF_ID = "STAFF_ID";
}

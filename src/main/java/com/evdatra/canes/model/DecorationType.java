/*
 * Plain int codes for the three decoration scopes, 0 to 2.
 */
package com.evdatra.canes.model;

public class DecorationType {

    /**
     * 0:散包 1:整包施工 2:全部
     */
    public static final int SPLIT = 0;

    public static final int WHOLE = 1;

    public static final int ALL = 2;
}

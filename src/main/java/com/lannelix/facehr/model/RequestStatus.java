/*
 * Integer constants naming request status values from 0 to 4, each value distinct.
 */
package com.lannelix.facehr.model;

public class RequestStatus {
    public static final int NG = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int APPROVING = 3; //审批中
    public static final int REVOKE = 4;
}

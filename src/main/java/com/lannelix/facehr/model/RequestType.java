/*
 * Integer codes for request types. The values skip numbers, so compare against these names rather
 * than assuming a range.
 */
package com.lannelix.facehr.model;

public class RequestType {
    public static final int NG = 0;
    public static final int OVERTIME = 1;
    public static final int LEAVE = 2;
    public static final int REGISTER = 5;
    public static final int OUTSIDE_ATT = 9; // 外勤
    public static final int FACE_ENROLL = 8; // 人脸注册
}

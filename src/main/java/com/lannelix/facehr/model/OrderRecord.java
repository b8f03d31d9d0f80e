/*
 * One order in the order list: times, pay status and its description, fee, person limit and pay
 * type. It is not Serializable.
 */
package com.lannelix.facehr.model;

public class OrderRecord {
    public String OrderID;
    public String OrderTime;
    public int PayStatus;
    public String ExpireTime;
    public double PayTotalFee;
    public int MaxPersonCount;
    public String PayType;
    public String CreateTime;
    public String OrderDay;
    public String PayStatusDesc;
}

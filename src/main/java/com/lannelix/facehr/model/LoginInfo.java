/*
 * Values from the login response; the login screen saves Token, AppID, AppToken and mMaxDistance
 * and uses EmployeeID for the employee lookup.
 */
package com.lannelix.facehr.model;

/***************************************************************************
 * 类用户信息
 ***************************************************************************/
public class LoginInfo {
	
	public String Token;
	public String EmployeeID;
	public String AppToken;
	public int IsPrivate;
	public String AppID;
	public int mMaxDistance;
	
}

/*
 * Serializable result of a company registration: a result code, the face-recognition app ID and
 * token, the HR token, error text, company code and employee ID.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类注册成功企业微系信息
 ***************************************************************************/
public class CompanyRegist implements Serializable{

	public String mCode; //编码
    public String mAppID; // 企业人脸识别库对应的AppId
    public String mAppToken;// 人脸识别的AppToken
    public String mToken; // HR系统企业对应的Token
    public String mErrorDesc; // 错误信息中文说明
    public String mCompanyCode; //企业号
    public String mEmployeeID;//员工号
}

/*
 * Mutable employee profile. After login, UserLoginActivity copies most of these fields into
 * preferences and uses mImageUrl to fetch a photo.
 */
package com.lannelix.facehr.model;

/***************************************************************************
 * 类人员信息
 ***************************************************************************/
public class HrEmployee {

	public String mIOSPersonID; // 对应的人脸识别ID
	public String mEmployeeID; // 用户ID
	public String mPostName; // 用户职位
	public String mBranchName; // 用户部门
	public String mEmployeeName; // 用户姓名
	public String mCardID; // 身份证号码
	public int mHrDistance;//用户签到距离
	public double mOffsetX;//X坐标补偿
	public double mOffsetY;//Y坐标补偿
	public boolean mIsRegister;// 人脸登记结果
	public String mImageUrl; // 员工头像保存地址

	public HrEmployee() {
	}

	/**
	 * Sets only the ID and name; the other strings stay null and the numbers stay 0.
	 */
	public HrEmployee(String employeeID, String employeeName) {
		mEmployeeID = employeeID;
		mEmployeeName = employeeName;
	}

}

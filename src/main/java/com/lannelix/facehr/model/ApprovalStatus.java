/*
 * Integer codes for a request's overall approval state; the constants skip the value 2.
 */
package com.lannelix.facehr.model;

/***************************************************************************
 * 类申请的审批状态
 ***************************************************************************/
public class ApprovalStatus {

	public static final int NG = 0;   //NG
	public static final int NOAPPROVE = 1; // 等待审批
	public static final int DISAGREE = 3; // 不同意
	public static final int AGREE = 4; // 同意

}

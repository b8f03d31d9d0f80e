/*
 * Integer codes for an approver's opinion on a request; the values are not contiguous, so compare
 * against the constants rather than by range.
 */
package com.lannelix.facehr.model;

/***************************************************************************
 * 类申请单的审批意见
  ***************************************************************************/
public class ApprovalOpinion {

	public static final int APPROVALING = 0; //审批中
	public static final int ROLLBACK = 3; // 打回
	public static final int REVOKE = 4; // 撤销
	public static final int AGREE = 128; // 同意
	public static final int DISAGREE = 256; // 不同意

}

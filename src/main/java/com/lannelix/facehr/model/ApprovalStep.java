/*
 * One serializable step in a request's approval chain: who approved, their post, the opinion code,
 * its wording, and the time kept as a string.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类申请的的审批步骤
  ***************************************************************************/
public class ApprovalStep implements Serializable{

	public String mApprovalPersonName;//审批人姓名
	public String mApprovalPersonPost;//审批人职位
	public int mApprovalOpinion;//审批人意见
	public String mApprovalOpinionDetail;//审批意见意见明细
	public String mApprovalTime;//审批时间
}

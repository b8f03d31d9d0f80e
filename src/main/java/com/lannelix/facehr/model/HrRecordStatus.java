/*
 * Int status codes 0 to 3 for an attendance punch: normal, abnormal, under approval, and approved.
 */
package com.lannelix.facehr.model;

/***************************************************************************
 * 类打卡状态
  ***************************************************************************/
public class HrRecordStatus {
	public static final int NORMAL = 0;//正常
	public static final int UNORMAL= 1;//异常
	public static final int APPROVING = 2;//正在审批
	public static final int ARRPOVED = 3;//已审批通过
}

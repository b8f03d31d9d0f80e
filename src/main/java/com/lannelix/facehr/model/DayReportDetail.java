/*
 * One serializable on-duty and off-duty punch pair within a day, with its position in the record
 * and an int status for each end.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类日统计明细
 ***************************************************************************/
public class DayReportDetail implements Serializable {

	public String mOnWorkTime;//上班打卡时间
	public String mOffWorkTime;//下班打卡时间
	public int mIndex;//记录中的索引
	public int mOnWorkAttStatus;//上班状态：正常/迟到/异常
	public int mOffWorkAttStatus;//下班状态：正常/早退/异常
	
	

}

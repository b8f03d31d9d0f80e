/*
 * One serializable day of attendance: counts of late arrivals, early departures and absences,
 * absent hours, a status int, and that day's punch pairs.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;
import java.util.ArrayList;

/***************************************************************************
 * 类日统计报表
 ***************************************************************************/
public class DayReport implements Serializable {


	public String mHrDate;//日期
	public int mDayStatus;//日统计状态：正常/有异常
	public int mLateCount;//迟到次数
	public int mEarlyCount;//早退次数
	public int mAbsenseCount;//缺勤次数
	public double mAbsenseHours;//缺勤工时
	public ArrayList<DayReportDetail> mListDetail;//日统计明细

}

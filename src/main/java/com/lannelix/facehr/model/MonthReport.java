/*
 * Serializable monthly attendance totals; counts are ints, while day and hour totals are doubles
 * so they can hold fractions such as half days.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类月度统计报表
  ***************************************************************************/
public class MonthReport implements Serializable{
	public int mLateCount; //迟到次数
	public int mEarlyCount;//早退次数
	public int mRegisterCount;//忘记打卡次数
	public double mAbsenseDays;//缺勤天数
	public double mPlanDays;//计划工作天数
	public double mActualDays;//实际出勤天数
	public double mLeaveDays;//请假天数
	public double mBusinessDays;//出差天数
	public double mAnnualHolidayDays;//年休假
	public double mOverTimeHours;//加班工时
}

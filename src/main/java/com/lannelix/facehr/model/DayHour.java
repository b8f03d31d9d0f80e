/*
 * Serializable pair of day and hour totals, both kept as strings rather than numbers.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类天数工时统计
  ***************************************************************************/
public class DayHour implements Serializable{


	public String mDays;//天数统计
	public String mHours;//工时统计

}

/*
 * One serializable attendance punch: date and time strings plus an int validity value.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类打卡记录
 ***************************************************************************/
public class HrRecord implements Serializable {

    public String mHrDate;//考勤日期
    public String mHrTime;//考勤时间

    public int isValid;
}

/*
 * Links a request ID to the View that displays it and to its record.
 */
package com.lannelix.facehr.model;

import android.view.View;

/***************************************************************************
 * 类存储申请单信息
 ***************************************************************************/
public class ID_View
{
    public String ID;//申请单ID
    public View view;//申请单View
    public SupperRecord mRecord;
}

/*
 * Serializable pair of an employee ID and a display name.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class SubEmployeeInfo implements Serializable {
    public String mEmployeeID;
    public String mEmployeeName;
}

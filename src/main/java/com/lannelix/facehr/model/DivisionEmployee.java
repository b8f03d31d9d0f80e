/*
 * The Division fields plus the employees in that division; mEmployeeList is not initialized, so it
 * stays null until assigned.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DivisionEmployee implements Serializable {
    public String DivisionID;
    public String ParentID;
    public int Level;
    public int IsPrivate;
    public int Sort;
    public String Name;
    public ArrayList<Employee> mEmployeeList;
}

/*
 * An employee record with division and post IDs and their names, phone, hire date, image URLs,
 * card number and login name; gender is held as an int.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class Employee implements Serializable {
    public String EmployeeID;
    public String DivisionID;
    public String PostID;
    public String Name;
    public int Gender;
    public String Phone;
    public String HireDate;
    public String DiviName;
    public String PostName;
    public String ImageUrl;
    public String TerminalImageUrl;
    public String CardNO;
    public String LoginName;
}

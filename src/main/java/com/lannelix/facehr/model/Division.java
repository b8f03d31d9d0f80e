/*
 * A division tree node linked to its parent through ParentID, with a level and a sort order.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class Division implements Serializable {

    public String DivisionID;
    public String ParentID;
    public int Level;
    public int IsPrivate;
    public int Sort;
    public String Name;
}

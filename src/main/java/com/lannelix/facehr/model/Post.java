/*
 * A post within a division, identified by PostID.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class Post implements Serializable {
    public String DivisionID;
    public String PostID;
    public String Name;
}

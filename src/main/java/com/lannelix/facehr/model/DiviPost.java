/*
 * Pairs a division with a post, with IDs for the division, its parent and its level division, plus
 * display names.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class DiviPost implements Serializable {
    public String DivisionID;
    public String PostID;
    public String DiviParentID;
    public String LevelDivisionID;
    public String DiviName;
    public String LevelDiviName;
    public String PostName;
}

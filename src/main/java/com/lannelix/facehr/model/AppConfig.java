/*
 * Account limits: person capacity, current person count and an expiry time as a string.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class AppConfig implements Serializable {
    public int PersonCapacity;
    public int PersonCount;
    public String ExpireTime;
}

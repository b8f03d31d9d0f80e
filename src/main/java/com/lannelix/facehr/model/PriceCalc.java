package com.lannelix.facehr.model;

import java.io.Serializable;

/**
 * A price reply: a computed price and a result object that is never null.
 */
public class PriceCalc implements Serializable {
    public JsonResult JResult = new JsonResult(-1, "");
    public double Price;
}

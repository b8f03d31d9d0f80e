package com.lannelix.facehr.model;

import java.io.Serializable;

/**
 * Payment parameters returned with a result object. _package has an underscore because package is
 * a reserved word in Java.
 */
public class WxPayResponse implements Serializable {
    public JsonResult JResult = new JsonResult(-1, "");
    public String appid;
    public String partnerid;
    public String prepayid;
    public String _package;
    public String noncestr;
    public String timestamp;
    public String sign;
}

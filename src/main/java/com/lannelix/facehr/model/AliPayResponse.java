/*
 * A payment reply that holds an order info string and a result object.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

public class AliPayResponse implements Serializable {
    public String orderInfo;
    public JsonResult JResult = new JsonResult(-1, "");
}

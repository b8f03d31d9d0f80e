/*
 * Base result of an HTTP JSON call: an int code and its description, both set only through the
 * constructor.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * http返回的json结果类，包含Code和Desc
 ***************************************************************************/
public class JsonResult implements Serializable{
	
	public int mCode; // 用于Http返回标识的错误码
	public String mDesc; // 用于Http返回对错误码的详细描述说明

	public JsonResult(int code, String desc) {
		mCode = code;
		mDesc = desc;
	}

}

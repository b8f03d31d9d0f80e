/*
 * Serializable code and description pair naming a kind of request.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类申请的类型
 ***************************************************************************/
public class DetailRequestType implements Serializable{

	public String mCode;
	public String mDesc;
}

/*
 * Face comparison result: JsonResult's code and description plus a score; the constructor leaves
 * mScore at 0 until it is set.
 */
package com.lannelix.facehr.model;

import java.io.Serializable;

/***************************************************************************
 * 类人脸比对结果
 ***************************************************************************/
public class MatchResult extends JsonResult implements Serializable{

	public double mScore; // 匹配分数

	public MatchResult(int code, String desc) {
		super(code, desc);
	}

}

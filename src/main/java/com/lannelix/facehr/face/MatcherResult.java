/*
 * Holds one face match: an id, a name, a similarity score and an optional image. The
 * package-private constructors set all four, and the getters only read them back.
 */
package com.lannelix.facehr.face;

import android.graphics.Bitmap;

public final class MatcherResult {

	private String mId;

	private String mName;

	private double mScore;

	private Bitmap mImage;

	MatcherResult(String id, String name, double score) {
		this(id, name, score, null);
	}
	
	MatcherResult(String id, String name, double score, Bitmap image) {
		this.mId = id;
		this.mName = name;
		this.mScore = score;
		this.mImage = image;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public double getScore() {
		return mScore;
	}
	
	public Bitmap getImage() {
		return mImage;
	}

}

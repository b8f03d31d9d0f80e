/*
 * Compound view that stacks an image above a centred caption in a vertical, clickable layout,
 * filling both from the ButtonAttrs attributes given in layout XML.
 */
package com.lannelix.facehr.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannelix.facehr.R;

/**
 * 图片在上、文字在下的按钮。属性见 ButtonAttrs: textValue, textSize_, textColor_, android:src
 */
public class ImageButtonText extends LinearLayout {

	public ImageView imageViewbutton;
	private TextView textView;

	public ImageButtonText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);

		imageViewbutton = new ImageView(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonAttrs);
		imageViewbutton.setImageDrawable(a.getDrawable(R.styleable.ButtonAttrs_android_src));
		textView.setText(a.getString(R.styleable.ButtonAttrs_textValue));
		if (a.hasValue(R.styleable.ButtonAttrs_textSize_)) {
			// getDimension already returns pixels, so the size is applied in PX to avoid scaling
			// it twice; without the attribute the TextView keeps its default size.
			textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
					a.getDimension(R.styleable.ButtonAttrs_textSize_, 0));
		}
		if (a.hasValue(R.styleable.ButtonAttrs_textColor_)) {
			textView.setTextColor(a.getColorStateList(R.styleable.ButtonAttrs_textColor_));
		}
		// Recycled only after every attribute has been read, since the array must not be used
		// afterwards.
		a.recycle();

		addView(imageViewbutton);
		addView(textView);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The caption is disabled along with the layout so that a colour state list from
		// textColor_ can show its disabled colour.
		super.setEnabled(enabled);
		textView.setEnabled(enabled);
	}
}

/*
 * Plain TextView subclass. Both constructors only forward to the parent; the two-argument one
 * allows use from layout XML.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The skip counter shown on the splash screen.
 */
public class SkipCounterView extends TextView {
	public SkipCounterView(Context context) {
		super(context);
	}

	public SkipCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Behaves exactly like ViewPager; its two constructors let it be created in code or inflated from
 * XML attributes.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's ViewPager, used by the tabbed screens' layouts.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

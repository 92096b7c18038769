/*
 * Text span that draws and measures its range with a given Typeface object. Both state updates
 * apply that typeface and fake any bold or italic that the previous paint had but the new typeface
 * lacks. Parceling writes and reads the single typeface value.
 */
package com.es.CEdev.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * An span used might use different family font than the parent TextView. This is similar to the
 * {@link android.text.style.TypefaceSpan}, but instead accepts a Typeface object for a custom font.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

  private Typeface typeface;

  /**
   * Constructor for CustomTypefaceSpan.
   *
   * @param typeface Custom font
   */
  public CustomTypefaceSpan(Typeface typeface) {
    // The empty family is unused, because both update methods set the typeface directly.
    super("");
    this.typeface = typeface;
  }

  private static void applyTypeface(Paint paint, Typeface typeface) {
    int oldStyle;
    Typeface old = paint.getTypeface();
    if (old == null) {
      oldStyle = 0;
    } else {
      oldStyle = old.getStyle();
    }

    // These are the style bits the old paint had that the new typeface lacks. Example: old
    // BOLD_ITALIC with new NORMAL fakes both; old BOLD with new BOLD fakes none.
    int fake = ~typeface.getStyle() & oldStyle;

    if ((fake & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }

    if ((fake & Typeface.ITALIC) != 0) {
      // Negative skew slants glyphs like italic.
      paint.setTextSkewX(-0.25f);
    }

    paint.setTypeface(typeface);
  }

  @Override
  public void updateDrawState(TextPaint drawState) {
    applyTypeface(drawState, typeface);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    applyTypeface(paint, typeface);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(typeface);
  }

  public static final Parcelable.Creator<CustomTypefaceSpan> CREATOR =
      new Parcelable.Creator<CustomTypefaceSpan>() {
        @Override
        public CustomTypefaceSpan createFromParcel(Parcel in) {
          CustomTypefaceSpan span = new CustomTypefaceSpan(null);
          span.typeface = (Typeface) in.readValue(Typeface.class.getClassLoader());
          return span;
        }

        @Override
        public CustomTypefaceSpan[] newArray(int size) {
          return new CustomTypefaceSpan[size];
        }
      };
}

/*
 * A ColorDrawable whose single fill color setTintColor sets through ColorDrawable.setColor.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * A solid layer of one color, laid over an icon's tint layer.
 */
public class TintDrawable extends ColorDrawable {

    public TintDrawable(Context context) {
        super();
    }

    public void setTintColor(int color) {
        setColor(color);
    }
}

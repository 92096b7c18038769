/*
 * Declares the setters a billboard card receives. Its default methods forward the names
 * BannerHelper calls (setTypeface, setLogger, load) to the ones implementations provide
 * (setTypeface2, setListener, setContext). An implementation therefore writes only the abstract
 * setters, and load attaches the activity as the card's context.
 */
package app.billboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import logging.Logger;

/**
 * A billboard card of the home banner pager, filled from its arguments by BannerHelper.
 */
public interface BillboardView {
    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setCount(int count);

    void setOffset(int offset);

    void setPageIndex(int pageIndex);

    void setEnabled(boolean isEnabled);

    void setRequestCode(int requestCode);

    void setContext(Context context);

    void setListener(Logger listener);

    void setTypeface2(Typeface typeface);

    default void setTypeface(Typeface typeface) {
        setTypeface2(typeface);
    }

    default void setLogger(Logger logger) {
        setListener(logger);
    }

    /**
     * Attaches the card to the activity that shows it.
     */
    default void load(Activity activity) {
        setContext(activity);
    }
}

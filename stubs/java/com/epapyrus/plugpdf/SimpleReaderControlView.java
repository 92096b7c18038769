/*
 * Stand-in for the PlugPDF viewer SDK (com.epapyrus:plugpdf), which no registry serves. Only the
 * members the app calls are here. The reader's top bar: the page number, the thumbnail and edit
 * buttons (this viewer has neither mode, so the app hides them) and whatever the inflating layout
 * puts inside this view (the app's share button), shown at the bar's end.
 */
package com.epapyrus.plugpdf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

public class SimpleReaderControlView extends RelativeLayout {
    public LinearLayout rlTopBarLayout;
    public TextView mPageNumberView;
    public ImageButton mPageThumbnail;
    public ImageButton mEditButton;
    public View mTopBarSpaceEnd;
    private ReaderView readerView;
    private boolean hiddenTopBarEnabled;
    private BasePlugPDFDisplay.PageDisplayMode mode = BasePlugPDFDisplay.PageDisplayMode.VERTICAL;

    public SimpleReaderControlView(Context context) {
        this(context, null);
    }

    public SimpleReaderControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        rlTopBarLayout = new LinearLayout(context);
        rlTopBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        rlTopBarLayout.setPadding(padding, padding, padding, padding);
        rlTopBarLayout.setBackgroundColor(Color.DKGRAY);
        mPageNumberView = new TextView(context);
        mPageNumberView.setTextColor(Color.WHITE);
        // The thumbnail and edit buttons get no click handlers in this stub, so they do nothing if
        // shown, unlike PlugPDF, where they open the thumbnail view and the editing tools.
        mPageThumbnail = new ImageButton(context);
        mPageThumbnail.setImageResource(android.R.drawable.ic_menu_gallery);
        mEditButton = new ImageButton(context);
        mEditButton.setImageResource(android.R.drawable.ic_menu_edit);
        mTopBarSpaceEnd = new View(context);
        rlTopBarLayout.addView(mPageNumberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rlTopBarLayout.addView(mPageThumbnail);
        rlTopBarLayout.addView(mEditButton);
        rlTopBarLayout.addView(mTopBarSpaceEnd, new LinearLayout.LayoutParams(padding, 1));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's own children (the share button) move into the top bar, at its end.
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            rlTopBarLayout.addView(child);
        }
        // Attached at once, so the layout's buttons can be found in this view before createUILayout.
        attachTopBar();
    }

    public void createUILayout(ReaderView readerView) {
        this.readerView = readerView;
        attachTopBar();
    }

    private void attachTopBar() {
        if (rlTopBarLayout.getParent() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(rlTopBarLayout, params);
        }
    }

    public void init(Context context) {
        updatePageNumber(0, readerView == null ? 0 : readerView.getPageCount());
    }

    public void setEnableHiddenTopBar(boolean enabled) {
        hiddenTopBarEnabled = enabled;
    }

    public void show() {
        rlTopBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the top bar on a tap, when hiding is enabled.
     */
    public void toggleControlTabBar() {
        if (!hiddenTopBarEnabled) {
            return;
        }
        rlTopBarLayout.setVisibility(rlTopBarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void updatePageNumber(int pageNum, int pageCount) {
        mPageNumberView.setText(pageCount > 0 ? (pageNum + 1) + " / " + pageCount : "");
    }

    public BasePlugPDFDisplay.PageDisplayMode getMode() {
        return mode;
    }

    /**
     * The mode setters in this stub only record the mode for getMode and leave the reader's page
     * layout as it is, unlike PlugPDF, where they switch how the reader shows its pages.
     */
    public void setHorizontalMode() {
        mode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
    }

    public void setVerticalMode() {
        mode = BasePlugPDFDisplay.PageDisplayMode.VERTICAL;
    }

    public void setContinuosMode() {
        mode = BasePlugPDFDisplay.PageDisplayMode.CONTINUOS;
    }

    public void setBilateralVerticalMode() {
        mode = BasePlugPDFDisplay.PageDisplayMode.BILATERAL_VERTICAL;
    }

    public void setBilateralHorizontalMode() {
        mode = BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL;
    }

    public void setBilateralRealisticMode() {
        mode = BasePlugPDFDisplay.PageDisplayMode.BILATERAL_REALISTIC;
    }

    public void setThumbnailMode() {
        mode = BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL;
    }
}

/*
 * Abstract base fragment holding a billboard's display and paging settings, such as titles,
 * typeface, image loader, logger, counts and request code; each is stored by a setter for
 * subclasses to read.
 */
package com.es.CEdev.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ViewGroup;

import logging.Logger;

import java.util.HashMap;

import app.util.GlideImageLoader;

/**
 * This is the BillboardBaseFragment.
 * It holds the main properties set on a billboard fragment.
 */
public abstract class BillboardBaseFragment extends BaseFragment {
    protected Logger listener;

    protected ViewGroup container;
    protected Context context;
    protected GlideImageLoader presenter;
    protected String subtitle, title;

    /**
     * Boxed Boolean starting at false; setEnabled takes a primitive, so this setter can never make
     * it null.
     */
    protected Boolean enabled = false;

    protected Typeface typeface;

    /**
     * count and offset start at 0 explicitly; pageIndex and requestCode also start at 0 as
     * uninitialised int fields.
     */
    protected int pageIndex, count = 0, offset = 0, requestCode;

    /**
     * Delegates to Fragment.getResources, which throws when the fragment is not attached.
     */
    public Resources getAppResources(){
        return getResources();
    }

    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setListener(Logger listener){
        this.listener = listener;
    }

    public void setTypeface2(Typeface typeface){
        this.typeface = typeface;
    }

    public void setCount(int count){
        this.count = count;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void setRequestCode(int requestCode){
        this.requestCode = requestCode;
    }

    public void setOffset(int offset){
        this.offset = offset;
    }

    public void setEnabled(boolean isEnabled){
        this.enabled = isEnabled;
    }

    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }

    /**
     * Empty hook that subclasses can override to accept extra integer parameters.
     */
    public void setExtraParams(HashMap<String, Integer> extraParams){};
}

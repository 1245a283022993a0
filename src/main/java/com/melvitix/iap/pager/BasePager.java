/*
 * Base for a page that owns a root view and a RecyclerView. The constructor calls createView, and
 * a loaded flag lets subclasses do their first load only once.
 */
package com.melvitix.iap.pager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BasePager {
    public View rootView;
    public Activity activity;

    /**
     * Only setLoaded and getLoaded touch this flag; subclasses read it in load to skip repeated
     * setup.
     */
    private boolean loaded = false;

    public BasePager(Activity context) {
        activity = context;
        // createView runs inside this constructor, before any subclass constructor body or field
        // initializer, so it can rely only on activity.
        rootView = createView();
    }

    public abstract View createView();

    /**
     * 每个页面需要绑定数据的时候，重写此方法
     */
    public void load() {
    }

    public void setLoaded(boolean loaded){
        this.loaded = loaded;
    }

    public boolean getLoaded(){
        return loaded;
    }

    public abstract RecyclerView getRecyclerView();
}

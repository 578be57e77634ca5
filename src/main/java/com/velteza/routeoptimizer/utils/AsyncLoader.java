package com.velteza.routeoptimizer.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader whose subclasses only say how to load (loadInBackground, off the UI thread). The
 * result is kept and delivered again when the loader restarts, until the data changes or the
 * loader is reset.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {

    private T data;

    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}

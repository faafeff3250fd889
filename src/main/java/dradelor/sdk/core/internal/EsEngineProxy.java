/*
 * A LoadListener that keeps exactly one child in the host's container: the root view on success,
 * or a TextView on failure.
 */
package dradelor.sdk.core.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dradelor.sdk.support.EsException;

/**
 * 把根视图或错误显示在调用方给的容器中
 */
public class EsEngineProxy implements LoadListener {

    private final ViewGroup container;

    public EsEngineProxy(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onViewCreated(View rootView) {
        // Clearing first lets a later result replace an earlier view or error.
        container.removeAllViews();
        container.addView(rootView);
    }

    @Override
    public void onLoadError(EsException ex) {
        TextView text = new TextView(container.getContext());
        // Text such as "-2001 404 …", which DemoApp.shown prefixes with "error ".
        text.setText(ex.getCode() + " " + ex.getMessage());
        container.removeAllViews();
        container.addView(text);
    }
}

package com.tencent.mtt.hippy;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Hippy 根视图的替身: 一个空的 FrameLayout.
 */
public class HippyRootView extends FrameLayout {

    public HippyRootView(Context context) {
        super(context);
    }
}

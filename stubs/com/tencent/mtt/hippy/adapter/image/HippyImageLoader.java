package com.tencent.mtt.hippy.adapter.image;

/**
 * Hippy 图片加载适配器的替身: 替身引擎不画图, 不调用它.
 */
public interface HippyImageLoader {
}

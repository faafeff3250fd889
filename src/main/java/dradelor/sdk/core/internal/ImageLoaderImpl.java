/*
 * A Hippy image loader adapter that stores the id of the engine it serves; EngineFactory creates
 * one per engine.
 */
package dradelor.sdk.core.internal;

import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;

/**
 * 图片加载适配器, 记下所属的引擎
 */
public class ImageLoaderImpl implements HippyImageLoader {

    private int engineId;

    public void setEngineId(int engineId) {
        this.engineId = engineId;
    }
}

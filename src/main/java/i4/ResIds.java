/*
 * Holds the key of the view tag that stores the root view's version, which DemoApp.shown reads.
 */
package i4;

import dradelor.sdk.R;

/**
 * 资源 id
 */
public class ResIds {
    public static final int es_rooview_version = R.id.es_rooview_version;
}

/*
 * A fluent builder around one EsMap: put returns this, and getData returns the live map, so later
 * puts show up in it.
 */
package dradelor.sdk.support;

import dradelor.sdk.support.args.EsMap;

/**
 * 组装结果数据
 */
public class PromiseHolder {

    private final EsMap data = new EsMap();

    public static PromiseHolder create() {
        return new PromiseHolder();
    }

    public PromiseHolder put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public EsMap getData() {
        return data;
    }
}

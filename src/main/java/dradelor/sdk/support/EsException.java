/*
 * An unchecked error carrying a code, an optional reason code and optional extra data. All the
 * public constructors go through the private one, with reasonCode 0 and extra null unless given.
 */
package dradelor.sdk.support;

import dradelor.sdk.support.args.EsMap;

/**
 * SDK 的错误: 错误码, 原因码(非 0 时优先上报) 和附加数据
 */
public class EsException extends RuntimeException {

    private final int code;
    /**
     * 0 means no reason code; EngineFactory passes the engine status here.
     */
    private final int reasonCode;
    private final EsMap extra;

    public EsException(int code, String message) {
        this(code, 0, message, null);
    }

    public EsException(int code, String message, EsMap extra) {
        this(code, 0, message, extra);
    }

    public EsException(int code, int reasonCode, String message) {
        this(code, reasonCode, message, null);
    }

    private EsException(int code, int reasonCode, String message, EsMap extra) {
        super(message);
        this.code = code;
        this.reasonCode = reasonCode;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public EsMap getExtra() {
        return extra;
    }
}

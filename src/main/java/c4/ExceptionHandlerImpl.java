/*
 * Reports JavaScript errors raised by the Hippy engine as an "engine_exception" event through
 * EventBuilder, tagged with the package set beforehand.
 */
package c4;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;

import m3.EventBuilder;

/**
 * 引擎的异常处理: 带包名上报
 */
public class ExceptionHandlerImpl implements HippyExceptionHandlerAdapter {

    private String esPackage;

    public void setEsPackage(String esPackage) {
        this.esPackage = esPackage;
    }

    @Override
    public void handleJsException(HippyJsException exception) {
        // Message and stack are joined by a newline into one message field. esPackage stays null
        // until setEsPackage is called.
        new EventBuilder().message(exception.getMessage() + "\n" + exception.getStack())
                .type("engine_exception").pkg(esPackage).send();
    }
}

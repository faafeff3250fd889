/*
 * A single thread with an unbounded FIFO queue, so loading tasks run one at a time in submission
 * order; DemoApp.await relies on this.
 */
package c4;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 加载用的工作线程, 一个
 */
public class ExecutorHolder {
    public static final ThreadPoolExecutor worker =
            new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
}

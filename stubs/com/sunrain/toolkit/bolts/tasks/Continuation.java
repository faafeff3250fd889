package com.sunrain.toolkit.bolts.tasks;

/**
 * 工具库 Continuation 的替身: Task 的一步.
 */
public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}

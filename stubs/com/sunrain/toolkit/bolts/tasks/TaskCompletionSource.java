package com.sunrain.toolkit.bolts.tasks;

/**
 * 工具库 TaskCompletionSource 的替身: 即 Bolts 的.
 */
public class TaskCompletionSource<T> extends bolts.TaskCompletionSource<T> {
}

package com.sunrain.toolkit.bolts.tasks;

import java.util.concurrent.Executor;

import bolts.CancellationToken;

/**
 * 工具库 Task 的替身: 包装 Bolts 的 bolts.Task.
 * 续接的参数类型不受上一步约束, 与 Task.forResult(null) 开头的链相合.
 */
public class Task<T> {

    public static final Executor UI_THREAD_EXECUTOR = bolts.Task.UI_THREAD_EXECUTOR;

    private final bolts.Task<T> task;

    private Task(bolts.Task<T> task) {
        this.task = task;
    }

    public static <T> Task<T> forResult(T value) {
        return new Task<>(bolts.Task.forResult(value));
    }

    public <R> Task<R> onSuccess(Continuation<?, R> continuation, Executor executor, CancellationToken ct) {
        return new Task<>(task.onSuccess(t -> call(continuation), executor, ct));
    }

    public <R> Task<R> continueWith(Continuation<?, R> continuation, Executor executor, CancellationToken ct) {
        return new Task<>(task.continueWith(t -> call(continuation), executor, ct));
    }

    @SuppressWarnings("unchecked")
    private <R> R call(Continuation<?, R> continuation) throws Exception {
        return ((Continuation<T, R>) continuation).then(this);
    }

    public T getResult() {
        return task.getResult();
    }

    public boolean isCancelled() {
        return task.isCancelled();
    }

    public boolean isFaulted() {
        return task.isFaulted();
    }

    public Exception getError() {
        return task.getError();
    }
}

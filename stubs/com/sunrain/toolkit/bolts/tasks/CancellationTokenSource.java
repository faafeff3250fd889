package com.sunrain.toolkit.bolts.tasks;

/**
 * 工具库 CancellationTokenSource 的替身: 即 Bolts 的.
 */
public class CancellationTokenSource extends bolts.CancellationTokenSource {
}

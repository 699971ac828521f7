package sdk.core.internal.common.executor;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The queue of the SDK's pending work, taken in the order it was put.
 */
public class TaskQueue extends LinkedBlockingQueue<Runnable> {
}

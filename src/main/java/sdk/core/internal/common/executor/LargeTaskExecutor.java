package sdk.core.internal.common.executor;

/**
 * A one-thread executor for long work, with a queue of its own so that it never takes the work
 * queued for TaskExecutor.
 */
public class LargeTaskExecutor extends TaskExecutor {

    public LargeTaskExecutor(String identifier, NamedThreadFactory threadFactory) {
        super(identifier, threadFactory, new TaskQueue());
    }
}

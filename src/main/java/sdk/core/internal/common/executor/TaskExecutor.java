package sdk.core.internal.common.executor;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the work of the factory's queue on one thread, one task at a time, in the order it was
 * queued.
 */
public class TaskExecutor extends ThreadPoolExecutor {
    public final String identifier;

    public TaskExecutor(String identifier, NamedThreadFactory threadFactory) {
        this(identifier, threadFactory, threadFactory.queue);
    }

    protected TaskExecutor(String identifier, NamedThreadFactory threadFactory, TaskQueue queue) {
        super(1, 1, 0L, TimeUnit.MILLISECONDS, queue, threadFactory);
        this.identifier = identifier;
    }
}

package sdk.core.internal.common.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after the pool, and carries the queue the pool's executor takes its
 * work from.
 */
public class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final AtomicInteger count = new AtomicInteger();
    public TaskQueue queue = new TaskQueue();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    public void setQueue(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}

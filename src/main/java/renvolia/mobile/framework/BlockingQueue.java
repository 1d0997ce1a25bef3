package renvolia.mobile.framework;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Unbounded FIFO; dequeue waits until an element is there.
 */
public class BlockingQueue {
    private final LinkedBlockingQueue _queue = new LinkedBlockingQueue();

    public void enqueue(Object o) throws InterruptedException {
        _queue.put(o);
    }

    public Object dequeue() throws InterruptedException {
        return _queue.take();
    }
}

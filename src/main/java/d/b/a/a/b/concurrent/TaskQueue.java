package d.b.a.a.b.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Work queue of the serial executor: unbounded, first in first out.
 */
public class TaskQueue extends LinkedBlockingQueue<Runnable> {
}

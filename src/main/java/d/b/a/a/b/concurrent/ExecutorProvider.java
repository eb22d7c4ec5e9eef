/*
 * Lazily builds three process-wide ThreadPoolExecutors on first request. It uses double-checked
 * locking on the class with volatile fields, so other threads see a fully built executor. A field
 * is set only while it is null, so each getter returns the same instance on every later call.
 */
package d.b.a.a.b.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description 执行器提供者
 */
public class ExecutorProvider {

    private static volatile Executor serialExecutor, cpuExecutor, ioExecutor;

    public static Executor getIoExecutor() {
        if (ioExecutor == null) {
            synchronized (ExecutorProvider.class) {
                if (ioExecutor == null) {
                    // Extra tasks wait in the unbounded queue behind the one core thread.
                    // ThreadPoolExecutor adds a thread up to the maximum of 2 only when the queue
                    // rejects a task.
                    ioExecutor = new ThreadPoolExecutor(1,
                            2,
                            60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return ioExecutor;
    }

    public static Executor getCpuExecutor() {
        if (cpuExecutor == null) {
            synchronized (ExecutorProvider.class) {
                if (cpuExecutor == null) {
                    // Fixed pool of three threads. The keep-alive of 0 has no effect because core
                    // threads do not time out by default.
                    cpuExecutor = new ThreadPoolExecutor(3,
                            3,
                            0L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return cpuExecutor;
    }

    /**
     * 串行，单线程
     */
    public static Executor getSerialExecutor() {
        if (serialExecutor == null) {
            synchronized (ExecutorProvider.class) {
                if (serialExecutor == null) {
                    serialExecutor = new ThreadPoolExecutor(1,
                            1,
                            0L, TimeUnit.SECONDS,
                            new TaskQueue());
                }
            }
        }
        return serialExecutor;
    }
}

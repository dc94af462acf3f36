// Stands in for the application server's API.
package com.iizix.timeout.engine;

import com.iizix.timeout.ITimeoutListener;
import com.iizix.timeout.ITimeoutTask;
import com.iizix.timeout.ITimerEngine;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs one-shot timeouts on a daemon scheduler.
 */
public class TimerEngine implements ITimerEngine {
  private static final TimerEngine systemInstance = new TimerEngine();

  private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, task -> {
    Thread thread = new Thread(task, "TimerEngine");
    thread.setDaemon(true);
    return thread;
  });

  public static TimerEngine getSystemInstance() {
    return systemInstance;
  }

  @Override
  public boolean isDisposed() {
    return scheduler.isShutdown();
  }

  @Override
  public ITimeoutTask registerTimeout(long delay, String name, ITimeoutListener listener) {
    ScheduledFuture<?> future = scheduler.schedule(listener::onTimeout, delay, TimeUnit.MILLISECONDS);
    return new ITimeoutTask() {
      @Override
      public boolean isCanceled() {
        return future.isCancelled();
      }
      @Override
      public void cancel() {
        future.cancel(false);
      }
    };
  }

  /**
   * Refuses new timeouts and waits until those already registered have fired.
   */
  public void dispose() throws InterruptedException {
    scheduler.shutdown();
    scheduler.awaitTermination(1, TimeUnit.MINUTES);
  }
}

// Stand-in for the platform's periodic metrics logger: runs the subclass's logging task every period while enabled,
// as the system administrator (a background task).
package com.torneno.common.monitoring;

import com.torneno.security.auth.SpringSecurityContext;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractLogScheduler implements InitializingBean, DisposableBean {
  private ScheduledExecutorService executor;

  protected abstract Runnable getLoggingRunnable();

  protected abstract boolean isLoggingEnabled();

  protected abstract long getLogPeriodMs();

  @Override
  public void afterPropertiesSet() {
    executor = Executors.newSingleThreadScheduledExecutor(task -> {
      Thread thread = new Thread(task, getClass().getSimpleName());
      thread.setDaemon(true);
      return thread;
    });
    long period = getLogPeriodMs();
    executor.scheduleAtFixedRate(this::logOnce, period, period, TimeUnit.MILLISECONDS);
  }

  private void logOnce() {
    try {
      if (isLoggingEnabled()) {
        new SpringSecurityContext().runAsAdmin(() -> {
          getLoggingRunnable().run();
          return null;
        });
      }
    } catch (RuntimeException e) {
      LoggerFactory.getLogger(getClass()).error("Metrics logging failed", e);
    }
  }

  @Override
  public void destroy() {
    executor.shutdownNow();
  }
}

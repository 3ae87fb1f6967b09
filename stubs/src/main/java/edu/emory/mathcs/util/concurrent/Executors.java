// Stands in for edu.emory.mathcs.util.concurrent.Executors (backport of java.util.concurrent).
package edu.emory.mathcs.util.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class Executors {
  public static ExecutorService newFixedThreadPool(int n) {
    return new Pool(n);
  }

  private static class Pool extends ThreadPoolExecutor implements ExecutorService {
    Pool(int n) {
      super(n, n, 0L, java.util.concurrent.TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
    }
  }
}

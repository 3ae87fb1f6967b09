// Stands in for edu.emory.mathcs.util.concurrent.FutureTask (backport of java.util.concurrent).
package edu.emory.mathcs.util.concurrent;

public class FutureTask extends java.util.concurrent.FutureTask {
  public FutureTask(Callable callable) {
    super(callable);
  }

  public Object get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    try {
      return super.get(timeout, unit.toJucUnit());
    } catch (java.util.concurrent.ExecutionException e) {
      throw new ExecutionException(e.getCause());
    } catch (java.util.concurrent.TimeoutException e) {
      throw new TimeoutException();
    }
  }
}

// Stands in for edu.emory.mathcs.util.concurrent.ExecutionException (backport of java.util.concurrent).
package edu.emory.mathcs.util.concurrent;

public class ExecutionException extends java.util.concurrent.ExecutionException {
  public ExecutionException(Throwable cause) {
    super(cause);
  }
}

// Stands in for edu.emory.mathcs.util.concurrent.Semaphore (backport of java.util.concurrent).
package edu.emory.mathcs.util.concurrent;

public class Semaphore extends java.util.concurrent.Semaphore {
  public Semaphore(int permits, boolean fair) {
    super(permits, fair);
  }
}

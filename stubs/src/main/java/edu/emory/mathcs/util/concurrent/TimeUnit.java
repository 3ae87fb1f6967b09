// Stands in for edu.emory.mathcs.util.concurrent.TimeUnit (backport of java.util.concurrent);
// a class, since an enum cannot be subclassed, mapping to java.util.concurrent.TimeUnit.
package edu.emory.mathcs.util.concurrent;

public class TimeUnit {
  public static final TimeUnit SECONDS = new TimeUnit(java.util.concurrent.TimeUnit.SECONDS);

  private final java.util.concurrent.TimeUnit unit;

  private TimeUnit(java.util.concurrent.TimeUnit unit) {
    this.unit = unit;
  }

  java.util.concurrent.TimeUnit toJucUnit() {
    return unit;
  }
}

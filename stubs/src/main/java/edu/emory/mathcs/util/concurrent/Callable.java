// Stands in for edu.emory.mathcs.util.concurrent.Callable (backport of java.util.concurrent).
package edu.emory.mathcs.util.concurrent;

public interface Callable extends java.util.concurrent.Callable {
}

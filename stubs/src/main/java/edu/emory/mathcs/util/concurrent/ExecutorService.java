// Stands in for edu.emory.mathcs.util.concurrent.ExecutorService (backport of java.util.concurrent).
package edu.emory.mathcs.util.concurrent;

public interface ExecutorService extends java.util.concurrent.ExecutorService {
}

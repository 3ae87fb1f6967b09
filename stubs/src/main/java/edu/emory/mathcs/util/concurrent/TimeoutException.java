// Stands in for edu.emory.mathcs.util.concurrent.TimeoutException (backport of java.util.concurrent).
package edu.emory.mathcs.util.concurrent;

public class TimeoutException extends java.util.concurrent.TimeoutException {
}

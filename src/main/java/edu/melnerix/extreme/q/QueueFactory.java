/*
 * Static factory for Queue implementations: createQueue builds a QueueImpl, and
 * createDistrebutedQueue builds a DistrebutedQueueImpl; callers must handle SQLException.
 */
package edu.melnerix.extreme.q;

import edu.melnerix.extreme.q.impl.DistrebutedQueueImpl;
import edu.melnerix.extreme.q.impl.QueueImpl;

import java.sql.SQLException;

public class QueueFactory {

    public static Queue createQueue() throws SQLException {
        return new QueueImpl();
    }

    public static Queue createDistrebutedQueue() throws SQLException {
        return new DistrebutedQueueImpl();
    }
}

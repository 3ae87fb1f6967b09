/*
 * A QueueImpl subclass that hands enqueue straight to the parent and declares its own dequeue and
 * size.
 */
package edu.melnerix.extreme.q.impl;

import edu.melnerix.extreme.q.Queue;

import java.sql.SQLException;

public class MemoryBoundQueueImpl extends QueueImpl  implements Queue {

    public MemoryBoundQueueImpl() throws SQLException {
        super();
    }

    public void enqueue(Object object, String trackId) {
        super.enqueue(object, trackId);
    }

    public Object dequeue() {
        return null;
    }


    public int size() {
        return 0;
    }
}

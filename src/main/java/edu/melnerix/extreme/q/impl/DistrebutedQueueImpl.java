package edu.melnerix.extreme.q.impl;

import java.sql.SQLException;

/**
 * The outgoing queue that several messenger processes share: every instance works on the same
 * rows of the QueueImpl table, and each row goes to exactly one taker (the DELETE of a row
 * succeeds for one of them only; the others move on to the next row).
 */
public class DistrebutedQueueImpl extends QueueImpl {

    private static final String SHARED_QUEUE_ID = "shared";

    public DistrebutedQueueImpl() throws SQLException {
        super(SHARED_QUEUE_ID);
    }

    /** The rows stay for the other processes. */
    protected boolean isShared() {
        return true;
    }
}

package edu.melnerix.extreme.q.impl;

import edu.melnerix.extreme.q.Queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

/**
 * The outgoing queue as rows of one database table, reached over JDBC. Each object is stored
 * serialized (a copy: the caller may change the object after enqueue), FIFO by an auto-increment id.
 * A QueueImpl only sees its own rows (its own queue id); DistrebutedQueueImpl shares one queue id
 * between processes. Settings come from wsmg-queue.properties on the class path, each overridable
 * by a system property of the same name: wsmg.queue.url, wsmg.queue.user, wsmg.queue.password,
 * wsmg.queue.table.
 */
public class QueueImpl implements Queue {

    private static final long POLL_MILLIS = 100;

    private final String queueId;
    private final String table;
    private final Connection connection;

    public QueueImpl() throws SQLException {
        this(UUID.randomUUID().toString());
    }

    protected QueueImpl(String queueId) throws SQLException {
        this.queueId = queueId;
        Properties props = new Properties();
        try (InputStream in = QueueImpl.class.getResourceAsStream("/wsmg-queue.properties")) {
            if (in != null) {
                props.load(in);
            }
        } catch (java.io.IOException e) {
            throw new SQLException("cannot read wsmg-queue.properties", e);
        }
        table = setting(props, "wsmg.queue.table");
        connection = DriverManager.getConnection(setting(props, "wsmg.queue.url"), setting(props, "wsmg.queue.user"),
                setting(props, "wsmg.queue.password"));
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS " + table + " (id BIGINT AUTO_INCREMENT PRIMARY KEY,"
                    + " queue_id VARCHAR(64) NOT NULL, track_id TEXT, data LONGBLOB NOT NULL,"
                    + " INDEX (queue_id, id)) ENGINE=InnoDB");
        }
    }

    private static String setting(Properties props, String key) {
        return System.getProperty(key, props.getProperty(key));
    }

    private static RuntimeException failure(String what, Exception e) {
        return new IllegalStateException("queue " + what + " failed: " + e, e);
    }

    public synchronized void enqueue(Object object, String trackId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO " + table + " (queue_id, track_id, data) VALUES (?, ?, ?)")) {
                ps.setString(1, queueId);
                ps.setString(2, trackId);
                ps.setBytes(3, bytes.toByteArray());
                ps.executeUpdate();
            }
        } catch (Exception e) {
            throw failure("enqueue", e);
        }
        notifyAll();
    }

    /** Takes the oldest row, or returns null when there is none; a row another taker deleted first is skipped. */
    private Object take() throws Exception {
        while (true) {
            long id;
            byte[] data;
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT id, data FROM " + table + " WHERE queue_id = ? ORDER BY id LIMIT 1")) {
                ps.setString(1, queueId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return null;
                    }
                    id = rs.getLong(1);
                    data = rs.getBytes(2);
                }
            }
            try (PreparedStatement ps = connection.prepareStatement(
                    "DELETE FROM " + table + " WHERE id = ?")) {
                ps.setLong(1, id);
                if (ps.executeUpdate() == 1) {
                    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                        return in.readObject();
                    }
                }
            }
        }
    }

    public synchronized Object blockingDequeue() {
        try {
            while (true) {
                Object object = take();
                if (object != null) {
                    return object;
                }
                // woken by an enqueue in this process; rows from other processes are seen on the next poll
                wait(POLL_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw failure("dequeue", e);
        } catch (Exception e) {
            throw failure("dequeue", e);
        }
    }

    public synchronized int size() {
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT COUNT(*) FROM " + table + " WHERE queue_id = ?")) {
            ps.setString(1, queueId);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw failure("size", e);
        }
    }

    public synchronized void flush() {
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM " + table + " WHERE queue_id = ?")) {
            ps.setString(1, queueId);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw failure("flush", e);
        }
    }

    /** Closes the connection. A private queue's rows can never be reached again, so they go first. */
    public synchronized void cleanup() {
        try {
            if (!isShared()) {
                flush();
            }
            connection.close();
        } catch (SQLException e) {
            throw failure("cleanup", e);
        }
    }

    protected boolean isShared() {
        return false;
    }
}

package edu.melnerix.extreme.q;

/**
 * Contract for the outgoing queue. Callers get instances from QueueFactory and work only through
 * these five operations.
 */
public interface Queue {

    /**
     * Enqueue the object at the tail of the queue.
     * @param object the object to enqueue
     * @param trackId the tracking identifier of the object
     */
    public void enqueue(Object object, String trackId);


    /**
     * Dequeue an object. This function will block if there are no elements to fetch.
     * @return an object from the queue
     */
    public Object blockingDequeue();

    /**
     * Returns the size of the queue.
     * @return The size of the queue
     */
    public int size();

    /**
     *  Flush the queue.
     */
    public void flush();
    
    

    /**
     * Cleanup the environment if needed.
     */
    public void cleanup();
}

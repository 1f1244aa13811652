package com.alibaba.motu.tbrest.data;

import java.util.LinkedList;

/**
 * First-in first-out queue of limited size; a push into a full queue evicts the oldest item.
 */
public class BoundedQueue<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<T>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Returns the evicted item, or null when there was room.
     */
    public T push(T item) {
        items.addLast(item);
        return items.size() > capacity ? items.removeFirst() : null;
    }

    public T poll() {
        return items.pollFirst();
    }
}

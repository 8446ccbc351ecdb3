/*
 * Cycles through a fixed list: each next() takes the head and puts it back at the tail, so for [a,
 * b] calls return a, b, a.
 */
package com.brabevex.common.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class RoundRobinQueue<T> {
    private final Queue<T> queue = new LinkedList<>();

    public RoundRobinQueue(List<T> list) {
        queue.addAll(list);
    }

    public final T next() {
        // With an empty list, poll returns null and that null is then added, so next() returns
        // null and size becomes 1.
        T el = queue.poll();
        queue.offer(el);
        return el;
    }

    public final int size() {
        return queue.size();
    }
}

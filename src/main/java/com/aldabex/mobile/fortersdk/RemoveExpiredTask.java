/*
 * A background pass through a queue iterator that removes each event the owning buffer's isExpired
 * reports. It stops after maxCount elements, so events added after scheduling are not visited.
 */
package com.aldabex.mobile.fortersdk;

import java.util.Iterator;

final class RemoveExpiredTask implements Runnable {
    final EventsBuffer outer;
    final Iterator iterator;
    final int maxCount;
    final long startTime;
    RemoveExpiredTask(EventsBuffer buffer, Iterator iterator, int maxCount, long startTime) {
        this.outer = buffer;
        this.iterator = iterator;
        this.maxCount = maxCount;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        int cnt = 0;
        while (iterator.hasNext()) {
            cnt++;
            // With maxCount 3, elements one to three are checked and the fourth round breaks.
            if (cnt > maxCount) {
                break;
            }
            Event event = (Event)iterator.next();
            if (outer.isExpired(event)) {
                iterator.remove();
            }
        }
        System.currentTimeMillis();
        FtrLogger.debug();
    }
}

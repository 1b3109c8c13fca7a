/*
 * Holds events in a concurrent queue until they can be sent, then sends or prunes them on a
 * background executor. bufferEvent admits an event after readiness, size, capacity and duplicate
 * checks. sendAll later walks the queue up to the count seen when it starts: it drops expired
 * events, sends the rest and removes each one once sent. When the queue plus the core buffer's
 * blocking count exceeds the limit, sendAll only prunes expired events. Every check goes through
 * getCore, which uses the core field when set and otherwise the shared ErrorReporter instance.
 */
package com.aldabex.mobile.fortersdk;

import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public final class EventsBuffer {
    public final ConcurrentLinkedQueue<Event> events = new ConcurrentLinkedQueue<>();
    private final ExecutorService executor = CollectionUtils.createExecutor();
    private ErrorReporter core;

    /**
     * Expired events and events whose parameters fail to serialize never fit. Size is the UTF-8
     * byte count of the JSON and must be strictly below the limit, so with a limit of 1000 a
     * 1000-byte event is rejected. Any exception, such as a missing configuration, also means no
     * fit.
     */
    private boolean fitsMaxEventSize(Event event) {
        try {
            if (isExpired(event)) {
                return false;
            }
            AldabexSDKConfiguration configuration = getCore().getConfiguration();
            String sEvent = CollectionUtils.toJsonString(event.getParams());
            if (sEvent == null) {
                return false;
            }
            int eventSize = sEvent.getBytes(Charset.forName("UTF-8")).length;
            event.getType();
            FtrLogger.verbose();
            long maxEventSize = configuration.getMaxEventSize();
            return eventSize < maxEventSize;
        } catch (Exception e) {
            e.getMessage();
            FtrLogger.debug();
        }
        return false;
    }
    /**
     * Returns true when there is nothing to send or a send task was queued, not when events were
     * delivered. Returns false when not ready, over capacity, or when creating the task fails.
     */
    public final boolean sendAll() {
        if (!getCore().isReady(false)) {
            FtrLogger.debug();
            return false;
        }
        if (events.size() == 0) {
            FtrLogger.debug();
            return true;
        }

        try {
            if (events.size() + (getCore().buffer != null ? getCore().buffer.state.blockingSize.intValue() : 0) > getCore().getConfiguration().getBufferMaxEvents()) {
                FtrLogger.debug();
                long startTime = System.currentTimeMillis();
                // Over capacity, nothing is sent this round; a background pass only removes
                // expired events.
                final int maxCount = events.size();
                final Iterator iter = events.iterator();
                executor.execute(new RemoveExpiredTask(this, iter, maxCount, startTime));
                System.currentTimeMillis();
                FtrLogger.debug();
                return false;
            } else {
                final long startTime = System.currentTimeMillis();
                // total caps the walk at the queue size seen now, so events added while the task
                // runs wait for a later call.
                final int total = events.size();
                final Iterator itr = events.iterator();
                executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        int cnt = 0;
                        try {
                            while (itr.hasNext()) {
                                cnt++;
                                if (cnt > total) {
                                    break;
                                }
                                Event event = (Event)itr.next();
                                if (isExpired(event)) {
                                    itr.remove();
                                    continue;
                                }
                                // Without internet the event stays queued for a later call.
                                if (!getCore().getConfiguration().isInternetAvailable()) {
                                    continue;
                                }
                                // If sending throws, the loop ends in the catch below, and this
                                // event and all later ones stay queued.
                                getCore().sendEvent(event);

                                // Event was sent, remove from buffer!
                                itr.remove();
                            }
                            long stopTime = System.currentTimeMillis();
                            new StringBuilder("SEND ALL EVENTS in thread took ").append(stopTime - startTime).append(" Sent: ");
                            FtrLogger.debug();
                        } catch (Exception e) {
                            // make sure what runs inside a thread - will never crash the application
                            e.getMessage();
                            FtrLogger.debug();
                        }
                    }
                });
                System.currentTimeMillis();
                FtrLogger.debug();
                return true;
            }
        } catch (RejectedExecutionException exception) {
            String msg = String.format("EventsBuffer::internalSendAllEvents() Failed to execute submission, got ex: %s", exception.getMessage());
            getCore().logError(msg, null);
            FtrLogger.debug();
        } catch (Exception e){
            e.getMessage();
            FtrLogger.error();
            getCore().logError("Failed to create a thread that will process all buffered events.", null);
        }
        return false;
    }

    public final boolean bufferEvent(Event event) {
        try {
            if (!getCore().isReady(false)) {
                return false;
            }
            if (!fitsMaxEventSize(event)) {
                return false;
            }
            AldabexSDKConfiguration configuration = getCore().getConfiguration();
            // A full queue rejects the event.
            if (events.size() >= configuration.getBufferMaxEvents()) {
                return false;
            } else {
                // A duplicate inside the cache window reports success but is not queued.
                // isDuplicate also records non-duplicates in the cache, and here that happens only
                // after the size and capacity checks pass.
                if (configuration.shouldCacheEvents() && event instanceof ExtendedEvent && EventCache.isDuplicate((ExtendedEvent)event)) {
                    return true;
                }
                event.getType();
                FtrLogger.verbose();
                return events.add(event);
            }
        }
        catch(Exception e){
            FtrLogger.warning();
            return false;
        }
    }

    final ErrorReporter getCore() {
        return core != null ? core : ErrorReporter.getInstance();
    }

    /**
     * A null event or a missing configuration counts as expired. With a timestamp of 1,000,000 ms
     * and a 60-second max age, the event expires once the clock passes 1,060,000 ms.
     */
    final boolean isExpired(Event event) {
        AldabexSDKConfiguration configuration = getCore().getConfiguration();
        return event == null || configuration == null || event.getTimestamp() + configuration.getEventMaxAgeSeconds() * 1000 < System.currentTimeMillis();
    }
}

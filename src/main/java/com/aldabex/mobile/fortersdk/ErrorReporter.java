package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.aldabex.mobile.fortersdk.models.AldabexSDKConfiguration;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK core: holds the configuration, the event buffer and the sender. Events queued before
 * init wait in {@link #buffer} and go to the event buffer once the core is ready.
 */
public final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public final Connectivity connectivity = new Connectivity();
    public final PendingEvents buffer = new PendingEvents();
    private final EventsBuffer events = new EventsBuffer();
    private volatile AldabexSDKConfiguration configuration;
    private volatile EventSender sender;

    public static final class Connectivity {
        // Assumed available until a connectivity broadcast says otherwise.
        private volatile boolean internetAvailable = true;

        public boolean isInternetAvailable() {
            return internetAvailable;
        }

        public void setInternetAvailable(boolean available) {
            internetAvailable = available;
        }
    }

    public static final class PendingEvents {
        final ConcurrentLinkedQueue<Event> events = new ConcurrentLinkedQueue<>();
        public final State state = new State();
    }

    public static final class State {
        /** Events held back because the core was not ready. */
        public final AtomicInteger blockingSize = new AtomicInteger();
    }

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public AldabexSDKConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Starts (or restarts with a new configuration) the SDK. A missing mobile UID becomes the
     * device UID. Events queued so far are buffered and sent.
     */
    public void init(Context context, AldabexSDKConfiguration configuration) {
        // This changes the passed configuration itself, before it is published, so the sender
        // never sees it without a mobile UID.
        if (configuration.getMobileUid() == null) {
            configuration.setConfigurationValue(ConfigKey.MOBILE_UID, getDeviceUid(context));
        }
        // The configuration and the sender are replaced together, under one lock.
        synchronized (this) {
            this.configuration = configuration;
            EventSender.configure(configuration);
            sender = new EventSender();
        }
        Event event;
        // Drains events queued before init, lowering the counter for each one so it matches the
        // queue size.
        while ((event = buffer.events.poll()) != null) {
            buffer.state.blockingSize.decrementAndGet();
            events.bufferEvent(event);
        }
        // Runs even when nothing was drained, so events already buffered go out through the new
        // sender.
        events.sendAll();
    }

    public boolean isActive(boolean log) {
        // Active means init has set a configuration; ready also needs the sender.
        boolean active = configuration != null;
        if (!active && log) {
            log("SDK is not initialised", null);
        }
        return active;
    }

    public boolean isReady(boolean log) {
        return isActive(log) && sender != null;
    }

    /** Ready, and the network is not throttled. */
    public boolean shouldReport(boolean log) {
        return isReady(log) && NetworkThrottle.getInstance().allowsNetwork();
    }

    /** Holds the event until the core is ready, otherwise buffers it and sends the buffer. */
    void queue(Event event) {
        // Before init, events wait in the pending queue and are counted in blockingSize.
        if (!isReady(false)) {
            buffer.events.add(event);
            buffer.state.blockingSize.incrementAndGet();
        } else if (events.bufferEvent(event)) {
            events.sendAll();
        }
    }

    /**
     * Hands one event to the sender: app/active to the CONNECT endpoint, everything else to DATA.
     * Throws when the sender did not take it.
     */
    void sendEvent(Event event) {
        // Read once, so a concurrent init cannot switch senders mid-call. The caller must be
        // ready, because a null sender throws.
        EventSender s = sender;
        boolean queued = event instanceof AppActiveEvent
                ? s.sendActiveEvent((AppActiveEvent) event)
                : s.enqueueRequest(event.getType(), EventSender.buildEndpoint(EventSender.EventType.DATA), s.attachCommonFields(event));
        // A refused event throws instead of being dropped silently.
        if (!queued) {
            throw new IllegalStateException("Event not sent: " + event.getType());
        }
    }

    public void onConnectionRestored() {
        events.sendAll();
    }

    public void log(String msg, String data) {
        FtrLogger.log("ErrorReporter", data == null ? msg : msg + ": " + data);
    }

    /** Logs the error and, when an error-reporting URL is configured, sends it there. */
    public void report(String msg, String data) {
        log(msg, data);
        String url = EventSender.errorReportingUrl;
        // Nothing is sent before init, while throttled, or without a URL; the message is logged in
        // every case.
        if (shouldReport(false) && !TextUtils.isEmpty(url)) {
            EventSender s = sender;
            // Errors go as an ErrorEvent through the same request path as events, with the common
            // fields attached.
            s.enqueueRequest("error", url, s.attachCommonFields(new ErrorEvent(msg, data)));
        }
    }

    void logError(String msg, String data) {
        report(msg, data);
    }

    /** ANDROID_ID, or the SDK's installation id where there is none. */
    public String getDeviceUid(Context context) {
        String id = null;
        try {
            // An exception while reading ANDROID_ID falls back just like an empty id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // A null or empty ANDROID_ID falls back to the installation id, which is made on first
        // use.
        return TextUtils.isEmpty(id) ? AccountKeyMapper.getInstallationId(context) : id;
    }
}

/*
 * Watches display add, change and remove callbacks from the platform DisplayManager and forwards
 * each enabled kind as a display event through EventGenerator. The constructor reads which kinds
 * are enabled, and register attaches this listener with a main-looper Handler. Each callback looks
 * up or caches per-display info in a SparseArray keyed by display id before sending. Nothing is
 * reported until register has been called, and the default display, id 0, is always skipped.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Display;

import java.lang.reflect.Field;

import org.json.JSONArray;

public final class DisplayMonitor implements DisplayManager.DisplayListener {

    /**
     * Each constant's name(), such as ADDED, is the event type string passed to EventGenerator.
     */
    public enum DisplayChangeType {ADDED, CHANGED, REMOVED}

    public final DisplayManager displayManager;
    private final Handler handler;
    /**
     * Cache of display info by id, filled on first lookup and cleared for an id only in
     * onDisplayRemoved when removal reporting is on; a later CHANGED callback reuses the name and
     * value from the first lookup.
     */
    private final SparseArray<IndexedText> displays = new SparseArray<>();
    private boolean reportAdded = false;
    private boolean reportRemoved = false;
    private boolean reportChanged = false;

    public DisplayMonitor(Context context, JSONArray types) {
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
        // Only the exact lowercase strings switch a flag on; anything else is ignored and
        // duplicates are harmless, so ["added", "changed"] enables two callbacks and leaves
        // removal unreported.
        for (int i = 0; i < types.length(); ++i) {
            String type = types.optString(i);
            if ("added".equals(type)) {
                this.reportAdded = true;
            } else if ("removed".equals(type)) {
                this.reportRemoved = true;
            } else if ("changed".equals(type)) {
                this.reportChanged = true;
            }
        }
    }

    /**
     * Returns the cached entry if present; otherwise builds one from the id, the display's name
     * and its value, which is read by reflection from the private Display field mOwnerPackageName.
     * It then caches the entry even when the display could not be found, in which case name and
     * value stay as the constructor left them.
     */
    private IndexedText getDisplayInfo(int displayId) {
        IndexedText indexedText = displays.get(displayId);
        if (indexedText != null) {
            return indexedText;
        }

        indexedText = new IndexedText(displayId);
        DisplayManager dm = this.displayManager;
        if (dm != null) {
            Display display = dm.getDisplay(displayId);
            if (display != null) {
                indexedText.name = display.getName();
                try {
                    Field mOwnerPackageNameField = Display.class.getDeclaredField("mOwnerPackageName");
                    mOwnerPackageNameField.setAccessible(true);
                    Object val = mOwnerPackageNameField.get(display);
                    if (val instanceof String) {
                        indexedText.value = (String) val;
                    }
                } catch (Throwable ignored) {}
            }
        }

        displays.put(displayId, indexedText);
        return indexedText;
    }

    public void register() {
        try {
            if (this.displayManager != null) {
                // Callbacks are posted to the main looper, so the cache is updated on that thread.
                this.displayManager.registerDisplayListener(this, this.handler);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
        try {
            if (this.reportAdded && displayId != 0) {
                IndexedText displayInfo = getDisplayInfo(displayId);
                if (ErrorReporter.getInstance().shouldReport(false)) {
                    EventGenerator.sendDisplayEvent(DisplayChangeType.ADDED.name(), displayInfo);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        try {
            if (this.reportChanged && displayId != 0) {
                IndexedText displayInfo = getDisplayInfo(displayId);
                if (ErrorReporter.getInstance().shouldReport(false)) {
                    EventGenerator.sendDisplayEvent(DisplayChangeType.CHANGED.name(), displayInfo);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        try {
            if (this.reportRemoved && displayId != 0) {
                // Looking up before removing lets the event carry cached info, since getDisplay
                // returns null for a display that no longer exists; evicting afterwards makes a
                // reused id be looked up afresh.
                IndexedText displayInfo = getDisplayInfo(displayId);
                displays.remove(displayId);
                if (ErrorReporter.getInstance().shouldReport(false)) {
                    EventGenerator.sendDisplayEvent(DisplayChangeType.REMOVED.name(), displayInfo);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}

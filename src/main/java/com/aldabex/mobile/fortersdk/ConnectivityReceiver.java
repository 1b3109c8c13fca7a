/*
 * Listens for connectivity-change broadcasts. While the error reporter is active, it starts config
 * initialization if configs are not loaded and queues a network event. It then updates the
 * reporter's cached internet flag, calling onConnectionRestored when the flag goes from
 * unavailable to available. register and unregister are synchronized and guarded by a flag, so
 * repeated calls add or remove the receiver at most once.
 */
package com.aldabex.mobile.fortersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ConnectivityReceiver extends BroadcastReceiver {

  private static final IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

  private boolean registered = false;

  public synchronized void register(final Context context) {
    if (context != null && !registered) {
      registered = true;
      context.registerReceiver(this, connectivityFilter);
    }
  }

  public synchronized void unregister(final Context context) {
    if (context != null && registered) {
      registered = false;
      context.unregisterReceiver(this);
    }
  }

  @Override
  public final void onReceive(final Context context, final Intent ignored) {
    ErrorReporter reporter = ErrorReporter.getInstance();
    if (!reporter.isActive(false)) return;

    ConfigStore configs = ConfigStore.getInstance();
    if (!configs.isLoaded()) {
      EventGenerator.sendConfigEvents(context);
    }

    EventGenerator.sendNetworkEvents(context);

    // The reporter is fetched and checked again after the sends, so the connectivity state is only
    // touched if the reporter is still active at this point.
    reporter = ErrorReporter.getInstance();
    boolean connected = NetworkStateReader.isInternetAvailable(context);

    if (reporter.isActive(false)) {
      if (!reporter.connectivity.isInternetAvailable() && connected) {
        reporter.onConnectionRestored();
      }
      reporter.connectivity.setInternetAvailable(connected);
    }
  }
}

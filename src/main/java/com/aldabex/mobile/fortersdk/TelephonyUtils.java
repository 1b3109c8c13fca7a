/*
 * Writes telephony and subscription fields into an event JSON, one key at a time. Every public add
 * method goes through the private add. It checks that the source object exists and that the config
 * allows the key, then hands the getter lambda to JsonFieldWriter.putConverted with "FAILURE" as
 * the fallback. Callers get the managers and SubscriptionInfo from the getters here and pass them
 * in. A null manager or subscription info adds nothing. The slot variants query a manager bound to
 * that slot's subscription.
 */
package com.aldabex.mobile.fortersdk;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/**
 * Adds telephony and SIM fields to event JSON. A field is read when its source exists and the
 * "tel"/"sub" config does not set it to false; identifiers (IMEI, ICCID, number, cell location)
 * only when the config sets them to true. A call that fails (e.g. missing permission) writes
 * "FAILURE".
 */
public final class TelephonyUtils {

    private TelephonyUtils() {
    }

    private static void add(JSONObject out, JSONObject config, String key, boolean byDefault, Object source,
                            JsonConverter.ValueConverter<Object> value) {
        // With no config, the per-key default decides. With a config, a missing key also falls
        // back to that default, so only "imei": true adds the IMEI. For example, {"simState":
        // false} drops simState but still adds phoneType.
        if (source != null && (config == null ? byDefault : config.optBoolean(key, byDefault))) {
            // The getter runs only after both checks pass, so a disabled key never touches the
            // telephony call it names.
            JsonFieldWriter.putConverted(out, key, value, "FAILURE");
        }
    }

    private static TelephonyManager forSlot(TelephonyManager tm, int slot) {
        // getSubscriptionId maps a SIM slot index to its subscription id. createForSubscriptionId
        // returns a manager whose queries answer for that subscription instead of the default one.
        return tm.createForSubscriptionId(SubscriptionManager.getSubscriptionId(slot));
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static SubscriptionManager getSubscriptionManager(Context context) {
        return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    public static SubscriptionInfo getSubscriptionInfo(SubscriptionManager sm, int slot) {
        try {
            // Null for an empty slot or when the lookup throws, for example without
            // READ_PHONE_STATE. With null, every subscription add method skips its key.
            return sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getSerial() {
        try {
            return Build.getSerial();
        } catch (Throwable t) {
            // Build.getSerial throws SecurityException without the needed permission. The catch
            // turns that and any other Throwable into "UNKNOWN".
            return "UNKNOWN";
        }
    }

    public static void addPhoneType(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "phoneType", true, tm, () -> tm.getPhoneType()); }
    public static void addNetworkType(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "networkType", true, tm, () -> tm.getDataNetworkType()); }
    public static void addSimState(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "simState", true, tm, () -> tm.getSimState()); }
    public static void addNetworkCountry(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "networkCountry", true, tm, () -> tm.getNetworkCountryIso()); }
    public static void addSimCountry(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "simCountry", true, tm, () -> tm.getSimCountryIso()); }
    public static void addDataState(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "dataState", true, tm, () -> tm.getDataState()); }
    public static void addCallState(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "callState", true, tm, () -> tm.getCallState()); }
    public static void addDataActivity(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "dataActivity", true, tm, () -> tm.getDataActivity()); }
    /**
     * Off by default. The cell location is written as its toString text, and a null location
     * becomes the string "null".
     */
    public static void addCellLocation(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "cellLocation", false, tm, () -> String.valueOf(tm.getCellLocation())); }
    /**
     * Only the 0 to 4 level bucket is written, not the raw signal measurements.
     */
    public static void addSignalStrength(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "signalStrength", true, tm, () -> tm.getSignalStrength().getLevel()); }
    public static void addServiceState(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "serviceState", true, tm, () -> tm.getServiceState().getState()); }
    public static void addVoiceNetwork(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "voiceNetworkType", true, tm, () -> tm.getVoiceNetworkType()); }
    /**
     * Off by default, like ICCID, number and cell location, so only a config value of true adds
     * it.
     */
    public static void addImei(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "imei", false, tm, () -> tm.getImei()); }
    public static void addSoftwareVersion(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "softwareVersion", true, tm, () -> tm.getDeviceSoftwareVersion()); }
    public static void addPhoneCount(JSONObject d, JSONObject c, TelephonyManager tm) { add(d, c, "phoneCount", true, tm, () -> tm.getPhoneCount()); }

    /**
     * The slot variants write the same keys as the device-wide methods. Writing both into one
     * object lets the later call overwrite the earlier value.
     */
    public static void addSlotPhoneType(JSONObject d, JSONObject c, TelephonyManager tm, int slot) { add(d, c, "phoneType", true, tm, () -> forSlot(tm, slot).getPhoneType()); }
    public static void addSlotNetworkType(JSONObject d, JSONObject c, TelephonyManager tm, int slot) { add(d, c, "networkType", true, tm, () -> forSlot(tm, slot).getDataNetworkType()); }
    /**
     * No per-slot manager is needed here, because getSimState takes the slot index directly.
     */
    public static void addSlotSimState(JSONObject d, JSONObject c, TelephonyManager tm, int slot) { add(d, c, "simState", true, tm, () -> tm.getSimState(slot)); }

    public static void addSubscriptionId(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "subId", true, s, () -> s.getSubscriptionId()); }
    public static void addSubscriptionSlot(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "slot", true, s, () -> s.getSimSlotIndex()); }
    public static void addSubscriptionCarrier(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "carrierId", true, s, () -> s.getCarrierId()); }
    public static void addSubscriptionIccId(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "iccId", false, s, () -> s.getIccId()); }
    public static void addSubscriptionDisplayName(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "displayName", true, s, () -> String.valueOf(s.getDisplayName())); }
    public static void addSubscriptionMcc(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "mcc", true, s, () -> s.getMcc()); }
    public static void addSubscriptionMnc(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "mnc", true, s, () -> s.getMnc()); }
    /**
     * roaming is a boolean derived from the same value that dataRoaming writes as a raw int. For
     * example, DATA_ROAMING_ENABLE (1) gives true.
     */
    public static void addSubscriptionRoaming(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "roaming", true, s, () -> s.getDataRoaming() == SubscriptionManager.DATA_ROAMING_ENABLE); }
    public static void addSubscriptionDataRoaming(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "dataRoaming", true, s, () -> s.getDataRoaming()); }
    public static void addSubscriptionNetworkType(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "subscriptionType", true, s, () -> s.getSubscriptionType()); }
    /**
     * String.valueOf turns the CharSequence into text and writes "null" when the carrier name is
     * absent.
     */
    public static void addSubscriptionCarrierName(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "carrierName", true, s, () -> String.valueOf(s.getCarrierName())); }
    public static void addSubscriptionNumber(JSONObject d, JSONObject c, SubscriptionInfo s) { add(d, c, "number", false, s, () -> s.getNumber()); }
}

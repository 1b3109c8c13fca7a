/*
 * Gathers a broad profile of the Android device and its runtime through static helpers, each
 * reading one area on its own: build properties, storage, memory, CPU, displays, GPU strings,
 * cameras, sensors, input devices, accounts, user certificates, users, battery, and signs of
 * hooking frameworks. Most helpers catch their own errors. Instead of throwing, they answer with
 * an empty JSON container, a "FAILURE" or "UNKNOWN" marker, -2, -1 or null, so a caller can
 * assemble any subset of them in any order. getCpuInfo and getEnvironmentVariables first read
 * remote configuration through EventConfigs to decide which keys to collect, and return null when
 * that configuration is absent. Apart from the preferences file opened by getPreferences, no state
 * is kept between calls.
 */
package com.aldabex.mobile.fortersdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.UserHandle;
import android.os.UserManager;
import android.system.Os;
import android.system.StructUtsname;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.InputDevice;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is abstract and has no instance members, so it is used only through its static
 * methods, and none of them keeps state between calls.
 */
public abstract class DeviceInfoCollector {
    /**
     * Checks the permission for this process's own pid and uid, so the answer reflects what the
     * running app holds. Callers in this class compare the result with 0 before reading protected
     * data.
     */
    public static int checkPermission(Context context, String str) {
        return context.checkPermission(str, Process.myPid(), Process.myUid());
    }

    /**
     * Free bytes at the path are the block size times the available block count, both long, so
     * large volumes do not overflow. For example, 4096-byte blocks with 2,000,000 available give
     * 8,192,000,000. Any exception, such as a path StatFs cannot read, gives -2.
     */
    public static long getAvailableStorage(String str) {
        try {
            StatFs statFs = new StatFs(str);
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (Exception unused) {
            return -2;
        }
    }

    /**
     * Queries only the title column of the given URI and reads the first row. A null cursor, an
     * empty result, a null title or any exception all produce "FAILURE" rather than null.
     */
    private static String getRingtoneTitle(ContentResolver contentResolver, Uri uri) {
        String str = "title";
        String[] strArr = {str};
        String str2 = null;
        try {
            Cursor query = contentResolver.query(uri, strArr, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    str2 = query.getString(0);
                }
                query.close();
            }
        } catch (Exception unused) {
        }
        return str2 != null ? str2 : "FAILURE";
    }

    /**
     * Joins the language of every keyboard-mode subtype of each enabled input method, using the
     * subtype's locale when its language tag is empty. Subtypes of other modes are skipped. A
     * missing service or any exception gives "FAILURE", and no enabled keyboard subtypes give an
     * empty string.
     */
    public static String getInputMethodLanguages(Context context) {
        String str = "input_method";
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(str);
        if (inputMethodManager == null) {
            return "FAILURE";
        }
        try {
            List<InputMethodInfo> enabledInputMethodList = inputMethodManager.getEnabledInputMethodList();
            StringBuilder sb = new StringBuilder();
            for (InputMethodInfo inputMethodInfo : enabledInputMethodList) {
                List<InputMethodSubtype> enabledInputMethodSubtypeList = inputMethodManager.getEnabledInputMethodSubtypeList(inputMethodInfo, true);
                for (int i = 0; i < enabledInputMethodSubtypeList.size(); i++) {
                    InputMethodSubtype inputMethodSubtype = enabledInputMethodSubtypeList.get(i);
                    if (inputMethodSubtype.getMode().equals("keyboard")) {
                        String languageTag = inputMethodSubtype.getLanguageTag();
                        if (TextUtils.isEmpty(languageTag)) {
                            languageTag = inputMethodSubtype.getLocale();
                        }
                        sb.append(languageTag);
                        // The separator depends on the position in this method's own subtype list:
                        // a semicolon follows each keyboard subtype that is not the last entry
                        // there. One method with keyboard subtypes en-US and fr-FR yields
                        // "en-US;fr-FR".
                        if (i < enabledInputMethodSubtypeList.size() - 1) {
                            sb.append(";");
                        }
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "FAILURE";
        }
    }

    /**
     * Formats width then height in pixels, so 1080 by 2340 gives "1080,2340". A null input gives
     * "FAILURE".
     */
    public static String getResolution(DisplayMetrics displayMetrics) {
        if (displayMetrics == null) {
            return "FAILURE";
        }
        return displayMetrics.widthPixels + "," + displayMetrics.heightPixels;
    }

    /**
     * If the profile call throws, a warning is logged. Whenever CollectionUtils.isEmpty reports
     * the result empty, a one-element list holding the current process's user is returned instead,
     * so callers get that user rather than nothing.
     */
    private static List<UserHandle> getUserProfiles(UserManager userManager) {
        List<UserHandle> list = null;
        try {
            list = userManager.getUserProfiles();
        } catch (Throwable th) {
            FtrLogger.logWarning();
        }
        return CollectionUtils.isEmpty((Collection<?>) list) ? Collections.singletonList(Process.myUserHandle()) : list;
    }

    /**
     * Copies Build fields into one object under upper-case keys. It also adds the first API level
     * from a system property (0 when unread), the radio version, the first supported ABI and a
     * serial from TelephonyUtils.
     */
    public static JSONObject getBuildInfo() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("ID", Build.ID);
            // These three fields sit in their own try, so a Throwable while reading them is only
            // logged and the remaining fields are still written.
            try {
                jSONObject.put("VERSION_BASE_OS", Build.VERSION.BASE_OS);
                jSONObject.put("VERSION_PREVIEW_SDK_INT", Build.VERSION.PREVIEW_SDK_INT);
                jSONObject.put("VERSION_SECURITY_PATCH", Build.VERSION.SECURITY_PATCH);
            } catch (Throwable th) {
                Logger2.getInstance().log("OSUtils => Failed collecting API>22 params: ".concat(String.valueOf(th)));
            }
            jSONObject.put("VERSION_CODENAME", Build.VERSION.CODENAME);
            jSONObject.put("VERSION_INCREMENTAL", Build.VERSION.INCREMENTAL);
            jSONObject.put("VERSION_RELEASE", Build.VERSION.RELEASE);
            jSONObject.put("VERSION_SDK_INT", Build.VERSION.SDK_INT);
            jSONObject.put("FIRST_SDK_INT", SystemPropertyReader.getInt("ro.product.first_api_level", 0));
            jSONObject.put("BOARD", Build.BOARD);
            jSONObject.put("BRAND", Build.BRAND);
            jSONObject.put("BOOTLOADER", Build.BOOTLOADER);
            jSONObject.put("DEVICE", Build.DEVICE);
            jSONObject.put("DISPLAY", Build.DISPLAY);
            jSONObject.put("FINGERPRINT", Build.FINGERPRINT);
            jSONObject.put("HARDWARE", Build.HARDWARE);
            jSONObject.put("MANUFACTURER", Build.MANUFACTURER);
            jSONObject.put("MODEL", Build.MODEL);
            jSONObject.put("PRODUCT", Build.PRODUCT);
            jSONObject.put("SERIAL", TelephonyUtils.getSerial());
            jSONObject.put("TAGS", Build.TAGS);
            jSONObject.put("TYPE", Build.TYPE);
            jSONObject.put("TIME", Build.TIME);
            jSONObject.put("USER", Build.USER);
            jSONObject.put("HOST", Build.HOST);
            jSONObject.put("RADIO", Build.getRadioVersion());
            // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI. An empty
            // array gives an empty string.
            jSONObject.put("CPU_ABI", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
            if ("samsung".equals(Build.MANUFACTURER)) {
                // This is added only when the manufacturer equals the literal above, compared
                // case-sensitively. The ro.csc.sales_code lookup, which itself defaults to
                // "unknown", is passed as the default for the ril.sales_code lookup.
                jSONObject.put("SALES_CODE", SystemPropertyReader.get("ril.sales_code", SystemPropertyReader.get("ro.csc.sales_code", "unknown")));
            }
        } catch (JSONException unused) {
        }
        // A JSONException ends filling at the failing key, so the returned object holds only the
        // entries put before it.
        return jSONObject;
    }

    /**
     * Logs a warning and forwards the caller's context text together with the error message to
     * ErrorReporter. getCameraInfo uses it for the AssertionError cases it guards against.
     */
    private static void logAssertionError(AssertionError assertionError, String str) {
        FtrLogger.logWarning();
        ErrorReporter.getInstance().report(str, assertionError.getMessage());
    }

    /**
     * Writes both values through CollectionUtils.safeValue under architecture and version. A
     * JSONException on the first put skips the second.
     */
    private static void putArchAndVersion(JSONObject jSONObject, String str, String str2) {
        try {
            jSONObject.put("architecture", CollectionUtils.safeValue(str));
            jSONObject.put("version", CollectionUtils.safeValue(str2));
        } catch (JSONException unused) {
        }
    }

    /**
     * Tries three checks in order and returns true at the first hit: the bridge jar on the
     * java.class.path property, loading the bridge class through the given loader, then
     * Class.forName on the helpers class. A null loader only skips the second check.
     */
    private static boolean isXposedPresent(ClassLoader classLoader) {
        try {
            // StringTokenizer throws on a null class path. The catch turns that, or any other
            // failure, into moving on to the class checks.
            StringTokenizer stringTokenizer = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
            while (stringTokenizer.hasMoreTokens()) {
                if ("/system/framework/XposedBridge.jar".equals(stringTokenizer.nextToken())) {
                    return true;
                }
            }
        } catch (Throwable unused) {
        }
        if (classLoader != null) {
            try {
                classLoader.loadClass("de.robv.android.xposed.XposedBridge");
                return true;
            } catch (ClassNotFoundException unused2) {
            }
        }
        // Class.forName resolves through this class's own loader, which can differ from the system
        // loader tried above, so the two checks are not redundant.
        try {
            Class.forName("de.robv.android.xposed.XposedHelpers");
            return true;
        } catch (Throwable unused3) {
            return false;
        }
    }

    /**
     * Same method as getAvailableStorage but multiplied by the total block count, so the result is
     * the volume size in bytes. Failure gives -2.
     */
    public static long getTotalStorage(String str) {
        try {
            StatFs statFs = new StatFs(str);
            return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        } catch (Exception unused) {
            return -2;
        }
    }

    /**
     * Returns the http.agent system property, which is null when it is unset. Only an exception
     * from reading it gives "UNKNOWN".
     */
    public static String getUserAgent() {
        try {
            return System.getProperty("http.agent");
        } catch (Exception unused) {
            return "UNKNOWN";
        }
    }

    /**
     * Derives the currency from the SIM country: "us" becomes Locale("", "US") and Currency then
     * gives "USD". A missing telephony manager returns "FAILURE" at once. A null, empty or
     * unsupported country throws and falls through to the default locale, and a default locale
     * without a country also gives "FAILURE".
     */
    public static String getCurrencyCode2(Context context) {
        try {
            TelephonyManager telephonyManager = TelephonyUtils.getTelephonyManager(context);
            if (telephonyManager == null) {
                return "FAILURE";
            }
            String simCountryIso = telephonyManager.getSimCountryIso();
            // Upper-casing with Locale.ROOT keeps the country code ASCII under locales such as
            // Turkish, where default casing changes the letter i.
            return Currency.getInstance(new Locale("", simCountryIso.toUpperCase(Locale.ROOT))).getCurrencyCode();
        } catch (Exception unused) {
            try {
                Locale locale = Locale.getDefault();
                return TextUtils.isEmpty(locale.getCountry()) ? "FAILURE" : Currency.getInstance(locale).getCurrencyCode();
            } catch (Exception unused2) {
                return "FAILURE";
            }
        }
    }

    /**
     * Reports true when either Substrate class can be loaded, first through the given loader and
     * then through Class.forName. A null loader skips the first attempt.
     */
    private static boolean isSubstratePresent(ClassLoader classLoader) {
        if (classLoader != null) {
            try {
                classLoader.loadClass("com.saurik.substrate.SubstrateClassLoader");
                return true;
            } catch (ClassNotFoundException unused) {
            }
        }
        try {
            Class.forName("com.saurik.substrate.MS");
            return true;
        } catch (Throwable unused2) {
            return false;
        }
    }

    /**
     * Returns the package name of the current WebView provider. "UNKNOWN" means none is reported
     * or the call threw, for example on a platform without this API, which is why Throwable rather
     * than Exception is caught.
     */
    public static String getWebViewPackage() {
        try {
            PackageInfo currentWebViewPackage = WebView.getCurrentWebViewPackage();
            if (currentWebViewPackage != null) {
                return currentWebViewPackage.packageName;
            }
        } catch (Throwable unused) {
        }
        return "UNKNOWN";
    }

    /**
     * Looks for physical, non-emulated external storage. It first checks the app's OBB
     * directories, taking the first non-null one not on emulated storage, then the primary
     * external storage if that is not emulated. It returns null when only emulated storage exists
     * or on any exception.
     */
    public static String getExternalStoragePath(Context context) {
        try {
            File[] obbDirs = context.getObbDirs();
            if (!CollectionUtils.isEmpty(obbDirs)) {
                for (File file : obbDirs) {
                    // Null entries are skipped because getObbDirs can hold null for a storage
                    // volume that is not currently available.
                    if (file != null && !Environment.isExternalStorageEmulated(file)) {
                        return file.getPath();
                    }
                }
            }
            if (!Environment.isExternalStorageEmulated()) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                if (externalStorageDirectory != null) {
                    return externalStorageDirectory.getPath();
                }
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Treats null, empty and any casing of "unknown" as missing. hasManufacturerFeature relies on
     * this to decide whether Build.MANUFACTURER or Build.BRAND can be matched.
     */
    private static boolean isUnknownValue(String str) {
        return str == null || str.length() <= 0 || "unknown".equalsIgnoreCase(str);
    }

    /**
     * Counts entries under /sys/devices/system/cpu whose whole name is "cpu" followed by digits,
     * so cpu0 to cpu7 give 8 while cpufreq and cpuidle are excluded. An unlistable directory or
     * any Throwable gives 1, while a listable directory with no matches gives 0.
     */
    public static int getCpuCoreCount() {
        try {
            Pattern compile = Pattern.compile("cpu[0-9]+");
            File[] listFiles = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    return file != null && compile.matcher(file.getName()).matches();
                }
            });
            if (listFiles != null) {
                return listFiles.length;
            }
        } catch (Throwable unused) {
        }
        return 1;
    }

    /**
     * Prefers ActivityManager's total memory in bytes. Only when that service is null does it read
     * the first line of /proc/meminfo. Any exception, including a parse failure, gives -2.
     */
    public static long getTotalMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                return memoryInfo.totalMem;
            }
            // The first line looks like "MemTotal:     3809812 kB". Cutting at " kB" and splitting
            // on single spaces makes the last token "3809812". Times 1024L this gives
            // 3,901,247,488 bytes, and the long literal keeps the product out of int overflow.
            String[] split = new RandomAccessFile("/proc/meminfo", "r").readLine().split(" kB")[0].split(" ");
            return Integer.parseInt(split[split.length - 1]) * 1024L;
        } catch (Exception unused) {
        }
        return -2;
    }

    /**
     * Fills metrics from the default display of this context's window manager. These can exclude
     * areas taken by system decorations, unlike getRealDisplayMetrics. A missing service or an
     * exception gives null.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                return displayMetrics;
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Lists certificates the user installed in the Android CA store, recognised by aliases
     * starting with "user:". Each becomes an object with the issuer name, the names of its set key
     * usages and the entry's creation time in milliseconds. A Throwable ends the scan but keeps
     * the certificates already added.
     */
    public static JSONArray getUserCertificates() {
        JSONArray jSONArray = new JSONArray();
        try {
            KeyStore instance = KeyStore.getInstance("AndroidCAStore");
            if (instance != null) {
                // The Android CA store must be loaded with null parameters before its aliases can
                // be enumerated.
                instance.load(null, null);
                Enumeration<String> aliases = instance.aliases();
                if (aliases != null) {
                    while (aliases.hasMoreElements()) {
                        String str = aliases.nextElement();
                        if (str != null) {
                            boolean isCertificateEntry;
                            try {
                                isCertificateEntry = instance.isCertificateEntry(str);
                            } catch (KeyStoreException unused) {
                                // An alias whose entry type cannot be checked is skipped, and the
                                // scan continues with the next alias.
                                continue;
                            }
                            if (isCertificateEntry && str.startsWith("user:")) {
                                Certificate certificate = instance.getCertificate(str);
                                JSONObject jSONObject = new JSONObject();
                                // A certificate that is not X.509 still gets an object, holding at
                                // most its creation date.
                                if (certificate instanceof X509Certificate) {
                                    Principal issuerDN = ((X509Certificate) certificate).getIssuerDN();
                                    String name = issuerDN != null ? issuerDN.getName() : null;
                                    if (name == null) {
                                        name = "n/a";
                                    }
                                    jSONObject.put("issuer", name);
                                    JSONArray jSONArray2 = new JSONArray();
                                    boolean[] keyUsage = ((X509Certificate) certificate).getKeyUsage();
                                    // Certificates without a KeyUsage extension report null
                                    if (keyUsage != null) {
                                        // Each true position in the KeyUsage array is named in the
                                        // X.509 bit order, so [true, false, true] yields
                                        // ["digitalSignature", "keyEncipherment"].
                                        for (int i = 0; i < keyUsage.length; i++) {
                                            if (keyUsage[i]) {
                                                String str2 = null;
                                                switch (i) {
                                                    case 0:
                                                        str2 = "digitalSignature";
                                                        break;
                                                    case 1:
                                                        str2 = "nonRepudiation";
                                                        break;
                                                    case 2:
                                                        str2 = "keyEncipherment";
                                                        break;
                                                    case 3:
                                                        str2 = "dataEncipherment";
                                                        break;
                                                    case 4:
                                                        str2 = "keyAgreement";
                                                        break;
                                                    case 5:
                                                        str2 = "keyCertSign";
                                                        break;
                                                    case 6:
                                                        str2 = "cRLSign";
                                                        break;
                                                    case 7:
                                                        str2 = "encipherOnly";
                                                        break;
                                                    case 8:
                                                        str2 = "decipherOnly";
                                                        break;
                                                }
                                                jSONArray2.put(str2);
                                            }
                                        }
                                    }
                                    jSONObject.put("usages", jSONArray2);
                                }
                                // The date comes from the key store entry, not from the
                                // certificate's validity period, and the key is left out when the
                                // store reports none.
                                Date creationDate = instance.getCreationDate(str);
                                if (creationDate != null) {
                                    jSONObject.put("creationDate", creationDate.getTime());
                                }
                                jSONArray.put(jSONObject);
                            }
                        }
                    }
                }
            }
        } catch (Throwable unused2) {
        }
        return jSONArray;
    }

    /**
     * Uses the application context's window manager and getRealMetrics, so the size covers the
     * whole display, including areas used by system bars. A missing service or an exception gives
     * null.
     */
    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                return displayMetrics;
            }
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * Reads /proc/cpuinfo and keeps only the keys that the remote "cpuInfo" configuration asks
     * for. Its struct holds a keys array of wanted names and a getAllKeys flag. With the flag set,
     * the result also gets a "keys" entry listing every distinct key seen, comma-joined in set
     * order. Missing configuration returns null. An empty struct, or one with neither wanted keys
     * nor the flag, returns an empty object.
     */
    public static JSONObject getCpuInfo() {
        HashSet<String> hashSet;
        JSONObject jSONObject = new JSONObject();
        try {
            ConfigEntry[] configEntries = EventConfigs.getConfig("cpuInfo");
            BufferedReader bufferedReader = null;
            if (configEntries == null) {
                return null;
            }
            JSONObject struct = RemoteConfigUtils.getConfigObject(configEntries, "struct");
            if (CollectionUtils.isEmpty(struct)) {
                return jSONObject;
            }
            JSONArray optJSONArray = struct.optJSONArray("keys");
            // Blank names in the keys array are dropped. An empty or missing array leaves the
            // wanted set null, so only the seen-keys list can be produced.
            if (!CollectionUtils.isEmpty(optJSONArray)) {
                HashSet<String> hashSet2 = new HashSet<>();
                for (int i = 0; i < optJSONArray.length(); i++) {
                    String optString = optJSONArray.optString(i);
                    if (!TextUtils.isEmpty(optString)) {
                        hashSet2.add(optString);
                    }
                }
                hashSet = hashSet2;
            } else {
                hashSet = null;
            }
            boolean optBoolean = struct.optBoolean("getAllKeys");
            // The seen-keys set exists only when getAllKeys is true, so the later "keys" entry can
            // appear only in that mode.
            HashSet<String> hashSet3 = optBoolean ? new HashSet<>() : null;
            if (CollectionUtils.isEmpty(hashSet)) {
                if (!optBoolean) {
                    return jSONObject;
                }
            }
            try {
                bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                // The pattern splits at a colon with any tabs before it and whitespace after it.
                // The limit of 2 keeps later colons inside the value, so "model name\t: ARMv8
                // Processor" splits into "model name" and "ARMv8 Processor".
                Pattern compile = Pattern.compile("\\t*:\\s*");
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else if (readLine.contains(":")) {
                        String[] split = compile.split(readLine, 2);
                        if (split.length > 0) {
                            String key = CollectionUtils.normalizeKey(split[0]);
                            if (!TextUtils.isEmpty(key)) {
                                if (hashSet3 != null) {
                                    hashSet3.add(key);
                                }
                                // A wanted key is stored on its first occurrence and then removed
                                // from the wanted set. Keys repeated per core therefore keep the
                                // first core's value.
                                if (hashSet != null && hashSet.contains(key)) {
                                    String str = "N/A";
                                    // A line whose value part is missing after the split is stored
                                    // with "N/A".
                                    if (split.length > 1) {
                                        str = split[1];
                                    }
                                    try {
                                        jSONObject.put(key, str);
                                        hashSet.remove(key);
                                        // Without getAllKeys, reading stops as soon as every
                                        // wanted key has been found, and the rest of the file is
                                        // skipped.
                                        if (!optBoolean && hashSet.size() <= 0) {
                                            break;
                                        }
                                    } catch (JSONException unused) {
                                    }
                                }
                            }
                        }
                    }
                }
                try {
                    bufferedReader.close();
                } catch (IOException unused) {
                }
            } catch (Throwable unused2) {
                // A read failure closes the reader and still returns the entries gathered so far,
                // together with the seen-keys list.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException unused3) {
                }
            }
            if (!CollectionUtils.isEmpty(hashSet3)) {
                jSONObject.put("keys", TextUtils.join(",", hashSet3));
            }
            return jSONObject;
        } catch (Throwable unused4) {
            return jSONObject;
        }
    }

    /**
     * Lists the type of each account visible to the app, one entry per account, so two accounts of
     * one type appear twice. When checkPermission does not return 0 for GET_ACCOUNTS, or on any
     * exception, the array comes back empty or partial.
     */
    public static JSONArray getAccountTypes(Context context) {
        JSONArray jSONArray = new JSONArray();
        try {
            if (checkPermission(context, "android.permission.GET_ACCOUNTS") == 0) {
                for (Account account : AccountManager.get(context).getAccounts()) {
                    jSONArray.put(account.type);
                }
            }
        } catch (Exception unused) {
        }
        return jSONArray;
    }

    /**
     * Prefers uname's machine and release, returning as soon as both are non-empty. Otherwise it
     * falls back to the os.arch and os.version properties, each read in its own try so one
     * SecurityException does not lose the other value.
     */
    public static JSONObject getKernelInfo() {
        JSONObject jSONObject = new JSONObject();
        try {
            StructUtsname uname = Os.uname();
            if (uname != null) {
                String str = uname.machine;
                String str2 = uname.release;
                if (!(TextUtils.isEmpty(str) || TextUtils.isEmpty(str2))) {
                    putArchAndVersion(jSONObject, str, str2);
                    return jSONObject;
                }
            }
            String str3 = null;
            String str4 = null;
            try {
                str3 = System.getProperty("os.arch");
            } catch (SecurityException unused) {
            }
            try {
                str4 = System.getProperty("os.version");
            } catch (SecurityException unused2) {
            }
            putArchAndVersion(jSONObject, str3, str4);
        } catch (Throwable unused3) {
        }
        return jSONObject;
    }

    /**
     * Builds a throwaway offscreen OpenGL ES 2 context just to read the GL version, vendor and
     * renderer strings, then tears it down. The steps must run in order: initialise the display,
     * choose a config, create a 1x1 pbuffer, create a context and make it current. GL strings can
     * only be read while a context is current, and any failing step leaves the object empty.
     */
    public static JSONObject getGlInfo() {
        JSONObject jSONObject = new JSONObject();
        EGL10 egl = null;
        EGLDisplay display = null;
        EGLContext eglContext = null;
        EGLSurface surface = null;
        try {
            egl = (EGL10) EGLContext.getEGL();
            if (egl != null) {
                display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                EGLConfig config = null;
                // eglInitialize writes the EGL major and minor version into the two-element array.
                // Those values are not used further.
                if (display != null && display != EGL10.EGL_NO_DISPLAY && egl.eglInitialize(display, new int[2])) {
                    // EGL_RENDERABLE_TYPE = EGL_OPENGL_ES2_BIT, EGL_NONE
                    int[] configAttribs = {12352, 4, 12344};
                    int[] numConfigs = new int[1];
                    // The first eglChooseConfig call passes no array and only counts the matching
                    // configs. The second call fills an array of exactly that size.
                    if (egl.eglChooseConfig(display, configAttribs, null, 0, numConfigs)) {
                        int count = numConfigs[0];
                        if (count > 0) {
                            EGLConfig[] configs = new EGLConfig[count];
                            if (egl.eglChooseConfig(display, configAttribs, configs, count, numConfigs)) {
                                int[] value = new int[1];
                                for (int i = 0; i < count; i++) {
                                    EGLConfig candidate = configs[i];
                                    if (candidate != null) {
                                        // Skip EGL_SLOW_CONFIG caveats, require EGL_PBUFFER_BIT in EGL_SURFACE_TYPE
                                        egl.eglGetConfigAttrib(display, candidate, 12327, value);
                                        if (value[0] != 12368) {
                                            egl.eglGetConfigAttrib(display, candidate, 12339, value);
                                            if ((value[0] & 1) != 0) {
                                                // The first config passing both checks is taken. If
                                                // none passes, config stays null and no surface or
                                                // context is created.
                                                config = candidate;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (config != null) {
                    // 1x1 pbuffer: EGL_WIDTH, EGL_HEIGHT, EGL_NONE
                    surface = egl.eglCreatePbufferSurface(display, config, new int[]{12375, 1, 12374, 1, 12344});
                    if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                        // EGL_CONTEXT_CLIENT_VERSION = 2, EGL_NONE
                        int[] contextAttribs = {12440, 2, 12344};
                        eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
                        if (eglContext != null && eglContext != EGL10.EGL_NO_CONTEXT
                                && egl.eglMakeCurrent(display, surface, surface, eglContext)) {
                            // The three strings are stored under version, vendor and renderer. A
                            // null string from GL leaves its key out, because JSONObject.put with
                            // a null value removes the key.
                            GL10 gl = (GL10) eglContext.getGL();
                            jSONObject.put("version", gl.glGetString(7938));
                            jSONObject.put("vendor", gl.glGetString(7936));
                            jSONObject.put("renderer", gl.glGetString(7937));
                        }
                    }
                }
            }
        } catch (Throwable unused) {
        }
        // Cleanup runs even after a failure. The context is unbound before the surface is
        // destroyed, then the context is destroyed and the display terminated, with each step
        // guarded so a partial setup is still released.
        if (egl != null) {
            try {
                if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                    EGLSurface noSurface = EGL10.EGL_NO_SURFACE;
                    egl.eglMakeCurrent(display, noSurface, noSurface, EGL10.EGL_NO_CONTEXT);
                    egl.eglDestroySurface(display, surface);
                }
                if (eglContext != null) {
                    egl.eglDestroyContext(display, eglContext);
                }
                if (display != null) {
                    egl.eglTerminate(display);
                }
            } catch (Throwable unused2) {
            }
        }
        return jSONObject;
    }

    /**
     * Names of the system features the package manager reports; empty when it is unavailable.
     */
    public static JSONArray getSystemFeatures(Context context) {
        JSONArray jSONArray = new JSONArray();
        try {
            for (FeatureInfo featureInfo : context.getPackageManager().getSystemAvailableFeatures()) {
                // Entries with a null name are left out. The platform uses that form for the entry
                // describing the OpenGL ES version rather than a named feature.
                if (featureInfo.name != null) {
                    jSONArray.put(featureInfo.name);
                }
            }
        } catch (Exception unused) {
        }
        return jSONArray;
    }

    /**
     * Answers "true" when any system feature outside android.hardware and android.software has a
     * dot-separated segment equal, ignoring case, to the manufacturer or brand. It answers "false"
     * when none match or the list is empty. It answers "FAILURE" when both names are unknown, the
     * package manager is missing, or an exception occurs.
     */
    public static String hasManufacturerFeature(Context context) {
        String str = "FAILURE";
        try {
            String str2 = Build.MANUFACTURER;
            String str3 = Build.BRAND;
            // An unknown manufacturer is dropped in favour of the brand. When both are known and
            // equal ignoring case, the brand is dropped so each segment is compared against one
            // name.
            if (isUnknownValue(str2)) {
                if (isUnknownValue(str3)) {
                    return str;
                }
                str2 = null;
            } else if (str2.equalsIgnoreCase(str3)) {
                str3 = null;
            }
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return str;
            }
            FeatureInfo[] systemAvailableFeatures = packageManager.getSystemAvailableFeatures();
            if (CollectionUtils.isEmpty(systemAvailableFeatures)) {
                return Boolean.FALSE.toString();
            }
            for (FeatureInfo featureInfo : systemAvailableFeatures) {
                String str4 = featureInfo.name;
                if (str4 != null) {
                    if (!str4.startsWith("android.hardware")) {
                        if (!str4.startsWith("android.software")) {
                            // With manufacturer "acme", the feature "com.acme.camera" splits into
                            // com, acme and camera, and matches on the second segment.
                            for (String str5 : str4.split("\\.")) {
                                if (str2 != null && str2.equalsIgnoreCase(str5)) {
                                    return Boolean.TRUE.toString();
                                }
                                if (str3 != null && str3.equalsIgnoreCase(str5)) {
                                    return Boolean.TRUE.toString();
                                }
                            }
                        }
                    }
                }
            }
            return Boolean.FALSE.toString();
        } catch (Exception unused) {
            return str;
        }
    }

    /**
     * Reports "xposed" and then "cydia" when evidence of the Xposed or Substrate hooking
     * frameworks is found. Three sources are consulted, and each later source only runs while at
     * least one framework is still unconfirmed: the class checks, this thread's stack trace, and
     * the process's memory map.
     */
    public static JSONArray getHookFrameworks() {
        JSONArray jSONArray = new JSONArray();
        ClassLoader classLoader = null;
        try {
            // The system loader may be unavailable. A null loader only makes the helper checks
            // skip their loader step.
            classLoader = ClassLoader.getSystemClassLoader();
        } catch (Throwable unused) {
        }
        boolean z = false;
        boolean z2 = false;
        try {
            z2 = isXposedPresent(classLoader);
            z = isSubstratePresent(classLoader);
            if (!z2 || !z) {
                try {
                    // Throwing and catching a local exception captures the current call stack,
                    // whose frames show which code sits beneath this call.
                    throw new Exception("ftr");
                } catch (Exception e) {
                    StackTraceElement[] stackTrace = e.getStackTrace();
                    int i = 0;
                    for (StackTraceElement stackTraceElement : stackTrace) {
                        String className = stackTraceElement.getClassName();
                        if ("de.robv.android.xposed.XposedBridge".equals(className)) {
                            z2 = true;
                            if (z) {
                                break;
                            }
                        } else if (className != null && className.startsWith("com.saurik.substrate")) {
                            z = true;
                            if (z2) {
                                break;
                            }
                        } else if ("com.android.internal.os.ZygoteInit".equals(className)) {
                            i++;
                            if (i == 2) {
                                z = true;
                                if (z2) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (!z2 || !z) {
                BufferedReader bufferedReader = null;
                try {
                    // /proc/self/maps lists every file mapped into this process. A line ending in
                    // one of the listed Xposed or Substrate file names sets that framework's flag.
                    bufferedReader = new BufferedReader(new FileReader("/proc/self/maps"));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        if (readLine.endsWith("app_process32_xposed") || readLine.endsWith("app_process64_xposed")
                                || readLine.endsWith("libxposed_art.so") || readLine.endsWith("libxposed_dalvik.so")
                                || readLine.endsWith("XposedBridge.jar")) {
                            z2 = true;
                            if (z) {
                                break;
                            }
                        } else if (readLine.endsWith("libsubstrate.so") || readLine.endsWith("libsubstrate-dvm.so")
                                || readLine.endsWith("libDalvikLoader.cy.so") || readLine.endsWith("libAndroidLoader.so")
                                || readLine.endsWith("libAndroidCydia.cy.so") || readLine.endsWith("libAndroidBootstrap0.so")) {
                            z = true;
                            if (z2) {
                                break;
                            }
                        }
                    }
                    try {
                        bufferedReader.close();
                    } catch (IOException unused2) {
                    }
                } catch (Throwable unused3) {
                    // A failure while reading the map closes the reader and keeps whatever flags
                    // were already set.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Throwable unused4) {
                        }
                    }
                }
            }
        } catch (Throwable unused5) {
        }
        if (z2) {
            jSONArray.put("xposed");
        }
        if (z) {
            jSONArray.put("cydia");
        }
        return jSONArray;
    }

    /**
     * Describes each camera as an object with its id, the number of advertised capabilities, lens
     * facing (-1 when absent), pixel array size, comma-joined apertures and focal lengths, and the
     * first calibration transform. Missing values become "FAILURE". A camera whose characteristics
     * cannot be read is skipped without affecting the others.
     */
    public static JSONArray getCameraInfo(Context context) {
        JSONArray jSONArray = new JSONArray();
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
            if (cameraManager == null) {
                return jSONArray;
            }
            String[] cameraIdList;
            // getCameraIdList has its own guard for AssertionError. Such an error is reported and
            // then handled like an absent list, returning an empty array.
            try {
                cameraIdList = cameraManager.getCameraIdList();
            } catch (AssertionError e) {
                logAssertionError(e, "Got AssertionErr while getting camera ID list");
                cameraIdList = null;
            }
            if (cameraIdList == null) {
                return jSONArray;
            }
            for (String cameraId : cameraIdList) {
                try {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Size size = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    float[] apertures = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
                    StringBuilder apertureBuilder = new StringBuilder();
                    if (apertures != null && apertures.length > 0) {
                        // Values are joined in array order with commas, so apertures 1.8 and 2.4
                        // give "1.8,2.4". An empty or absent array leaves the builder empty and
                        // the field set to "FAILURE".
                        for (int i = 0; i < apertures.length; i++) {
                            apertureBuilder.append(apertures[i]);
                            if (i != apertures.length - 1) {
                                apertureBuilder.append(",");
                            }
                        }
                    }
                    float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    StringBuilder focalBuilder = new StringBuilder();
                    if (focalLengths != null && focalLengths.length > 0) {
                        for (int i = 0; i < focalLengths.length; i++) {
                            focalBuilder.append(focalLengths[i]);
                            if (i != focalLengths.length - 1) {
                                focalBuilder.append(",");
                            }
                        }
                    }
                    int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    ColorSpaceTransform transform;
                    // The calibration transform is read only when checkPermission for CAMERA
                    // returns 0. Otherwise transformation stays "FAILURE".
                    if (checkPermission(context, "android.permission.CAMERA") == 0) {
                        transform = cameraCharacteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);
                    } else {
                        transform = null;
                    }
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("id", cameraId);
                    jSONObject.put("caps", capabilities != null ? capabilities.length : 0);
                    jSONObject.put("lensFacing", lensFacing != null ? lensFacing.intValue() : -1);
                    String transformation = "FAILURE";
                    jSONObject.put("resolution", size != null ? size.toString() : "FAILURE");
                    jSONObject.put("aperture", apertureBuilder.length() > 0 ? apertureBuilder.toString() : "FAILURE");
                    jSONObject.put("focal", focalBuilder.length() > 0 ? focalBuilder.toString() : "FAILURE");
                    if (transform != null) {
                        transformation = transform.toString();
                    }
                    jSONObject.put("transformation", transformation);
                    jSONArray.put(jSONObject);
                } catch (Exception unused) {
                }
            }
        } catch (AssertionError e) {
            // An AssertionError outside the per-camera guard is reported, and the array is still
            // returned with the cameras added before it.
            logAssertionError(e, "Got AssertionErr while generating camera info");
        } catch (Exception unused) {
            FtrLogger.logError();
        }
        return jSONArray;
    }

    /**
     * Returns the values of the environment variables named by the remote "sysEnviron"
     * configuration's keys array, each passed through CollectionUtils.safeValue. No configuration
     * gives null, and an empty keys list gives an empty object.
     */
    public static JSONObject getEnvironmentVariables() {
        JSONObject jSONObject = new JSONObject();
        ConfigEntry[] configEntries = EventConfigs.getConfig("sysEnviron");
        if (configEntries == null) {
            return null;
        }
        JSONArray keys = RemoteConfigUtils.getConfigArray(configEntries, "keys");
        if (CollectionUtils.isEmpty(keys)) {
            return jSONObject;
        }
        // System.getenv can be refused with a SecurityException. In that case, or when the map is
        // empty, each name is looked up with Os.getenv instead.
        Map<String, String> map = null;
        try {
            map = System.getenv();
        } catch (SecurityException unused) {
        }
        for (int i = 0; i < keys.length(); i++) {
            String optString = keys.optString(i, null);
            // Empty or missing names are skipped, and a failure on one name does not stop the
            // remaining names.
            if (!CollectionUtils.isEmpty((CharSequence) optString)) {
                try {
                    jSONObject.put(optString, CollectionUtils.safeValue(!CollectionUtils.isEmpty(map) ? map.get(optString) : Os.getenv(optString)));
                } catch (Throwable unused2) {
                }
            }
        }
        return jSONObject;
    }

    /**
     * Lists every sensor from the sensor manager with its name, vendor, version, type, maximum
     * range, resolution, power and minimum delay. A missing service or any failure logs an error
     * and returns the sensors added so far.
     */
    public static JSONArray getSensors(Context context) {
        JSONArray jSONArray = new JSONArray();
        try {
            String str = "name";
            for (Sensor sensor : ((SensorManager) context.getSystemService("sensor")).getSensorList(-1)) {
                String str2 = "version";
                String str3 = "vendor";
                JSONObject jSONObject = new JSONObject();
                jSONObject.put(str, sensor.getName());
                jSONObject.put(str3, sensor.getVendor());
                jSONObject.put(str2, sensor.getVersion());
                jSONObject.put("type", sensor.getType());
                jSONObject.put("maxRange", sensor.getMaximumRange());
                jSONObject.put("resolution", sensor.getResolution());
                jSONObject.put("power", sensor.getPower());
                jSONObject.put("minDelay", sensor.getMinDelay());
                jSONArray.put(jSONObject);
            }
        } catch (Exception unused) {
            FtrLogger.logError();
        }
        return jSONArray;
    }

    /**
     * Describes each input device by name, descriptor, source bitmask and, when known, whether it
     * is external or built-in. An id whose device has gone away yields null and is skipped. Any
     * Throwable ends the scan with what was already collected.
     */
    public static JSONArray getInputDevices(Context context) {
        JSONArray jSONArray = new JSONArray();
        try {
            InputManager inputManager = (InputManager) context.getSystemService("input");
            int[] inputDeviceIds = inputManager.getInputDeviceIds();
            for (int deviceId : inputDeviceIds) {
                InputDevice inputDevice = inputManager.getInputDevice(deviceId);
                if (inputDevice != null) {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("name", inputDevice.getName());
                    jSONObject.put("descriptor", inputDevice.getDescriptor());
                    Boolean isExternal;
                    // From API 29, isExternal is public. Earlier it is read through reflection,
                    // and a failing lookup leaves location out rather than guessing a value.
                    if (Build.VERSION.SDK_INT >= 29) {
                        isExternal = inputDevice.isExternal();
                    } else {
                        isExternal = null;
                        // Hidden before API 29, read via reflection
                        try {
                            Method declaredMethod = InputDevice.class.getDeclaredMethod("isExternal");
                            declaredMethod.setAccessible(true);
                            Object result = declaredMethod.invoke(inputDevice);
                            if (result instanceof Boolean) {
                                isExternal = (Boolean) result;
                            }
                        } catch (Throwable unused) {
                        }
                    }
                    if (isExternal != null) {
                        jSONObject.put("location", isExternal.booleanValue() ? "external" : "built-in");
                    }
                    jSONObject.put("sources", inputDevice.getSources());
                    jSONArray.put(jSONObject);
                }
            }
        } catch (Throwable unused2) {
        }
        return jSONArray;
    }

    public static String checkContentResolver(Context context) {
        try {
            context.getContentResolver();
        } catch (Exception unused) {
        }
        return "FAILURE";
    }

    /**
     * Looks up the title of the current default ringtone, notification sound and alarm sound
     * through getRingtoneTitle. Each value is "FAILURE" when its URI or title cannot be read, and
     * an exception stops the entries after it.
     */
    public static JSONObject getRingtones(Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            ContentResolver contentResolver = context.getContentResolver();
            jSONObject.put("default", getRingtoneTitle(contentResolver, RingtoneManager.getActualDefaultRingtoneUri(context, 1)));
            jSONObject.put("notification", getRingtoneTitle(contentResolver, RingtoneManager.getActualDefaultRingtoneUri(context, 2)));
            jSONObject.put("alarm", getRingtoneTitle(contentResolver, RingtoneManager.getActualDefaultRingtoneUri(context, 4)));
        } catch (Exception unused) {
        }
        return jSONObject;
    }

    /**
     * Records the system and lock-screen wallpaper ids and whether a live wallpaper is set, which
     * getWallpaperInfo signals by returning non-null. A Throwable, for example on a platform
     * without getWallpaperId, leaves only the entries written before it.
     */
    public static JSONObject getWallpaperInfo(Context context) {
        JSONObject jSONObject = new JSONObject();
        try {
            WallpaperManager instance = WallpaperManager.getInstance(context);
            int wallpaperId = instance.getWallpaperId(1);
            int wallpaperId2 = instance.getWallpaperId(2);
            jSONObject.put("sysId", wallpaperId);
            jSONObject.put("lockId", wallpaperId2);
            jSONObject.put("isLive", instance.getWallpaperInfo() != null);
        } catch (Throwable unused) {
        }
        return jSONObject;
    }

    /**
     * Every field is written through putConverted with a fallback value. One failing UserManager call
     * does not drop the other fields.
     */
    public static JSONObject getUserInfo(Context context) {
        JSONObject jSONObject = new JSONObject();
        String str = "FAILURE";
        try {
            JsonFieldWriter.putConverted(jSONObject, "isAMonkey", () -> String.valueOf(ActivityManager.isUserAMonkey()), str);
            UserManager userManager = (UserManager) context.getSystemService("user");
            if (userManager != null) {
                JsonFieldWriter.putConverted(jSONObject, "isDemoUser", () -> String.valueOf(userManager.isDemoUser()), str);
                JsonFieldWriter.putConverted(jSONObject, "isSystemUser", () -> String.valueOf(userManager.isSystemUser()), str);
                // isManagedProfile is called only from API 30, where it became part of the public
                // UserManager API.
                if (Build.VERSION.SDK_INT >= 30) {
                    JsonFieldWriter.putConverted(jSONObject, "isManagedProfile", () -> String.valueOf(userManager.isManagedProfile()), str);
                }
                // userCount is the size of this list, which counts any null handles that the
                // profiles array leaves out.
                List<UserHandle> userProfiles = getUserProfiles(userManager);
                JSONArray jSONArray = new JSONArray();
                for (UserHandle userHandle : userProfiles) {
                    if (userHandle != null) {
                        JSONObject jSONObject2 = new JSONObject();
                        // Per profile, the serial number and creation time fall back to -1, while
                        // the quiet-mode and running flags fall back to "FAILURE".
                        JsonFieldWriter.putConverted(jSONObject2, "id", () -> userManager.getSerialNumberForUser(userHandle), Long.valueOf(-1L));
                        JsonFieldWriter.putConverted(jSONObject2, "creationTime", () -> userManager.getUserCreationTime(userHandle), Long.valueOf(-1L));
                        JsonFieldWriter.putConverted(jSONObject2, "quiteMode", () -> String.valueOf(userManager.isQuietModeEnabled(userHandle)), str);
                        JsonFieldWriter.putConverted(jSONObject2, "isRunning", () -> String.valueOf(userManager.isUserRunning(userHandle)), str);
                        jSONArray.put(jSONObject2);
                    }
                }
                JsonFieldWriter.putValue(jSONObject, "profiles", jSONArray);
                JsonFieldWriter.putValue(jSONObject, "userCount", Integer.valueOf(userProfiles.size()));
            }
        } catch (Throwable unused) {
        }
        return jSONObject;
    }

    /**
     * Calls a static isRooted(Context) on a class found by name through reflection. Null means the
     * class or method is absent or the call failed, so callers can tell an unknown answer from
     * false.
     */
    public static Boolean isRooted(Context context) {
        try {
            return (Boolean) Class.forName("io.fabric.sdk.android.services.common.CommonUtils").getMethod("isRooted", Context.class).invoke(null, context);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Groups every display except id 0 by name, using "unknown" for blank names, and emits one
     * object per name with an id and, when above 1, a count. With only display 0 present the array
     * is empty. Output order follows HashMap iteration, not display order.
     */
    public static JSONArray getDisplayInfo(Context context) {
        String str = "id";
        JSONArray jSONArray = new JSONArray();
        try {
            Display[] fetchDisplays = fetchDisplays(context);
            if (!CollectionUtils.isEmpty(fetchDisplays)) {
                HashMap<String, DisplayCounter> hashMap = null;
                for (Display display : fetchDisplays) {
                    if (display != null) {
                        int displayId = display.getDisplayId();
                        if (displayId != 0) {
                            String name = display.getName();
                            if (TextUtils.isEmpty(name)) {
                                name = "unknown";
                            }
                            if (hashMap == null) {
                                hashMap = new HashMap<>();
                            }
                            DisplayCounter displayCounter = hashMap.get(name);
                            if (displayCounter == null) {
                                hashMap.put(name, new DisplayCounter(displayId));
                            } else {
                                // A repeated name overwrites the stored id with the later
                                // display's and increments count. Two displays named "HDMI" with
                                // ids 2 and then 5 give id 5.
                                displayCounter.displayId = displayId;
                                displayCounter.count++;
                            }
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(hashMap)) {
                    for (Map.Entry<String, DisplayCounter> entry : hashMap.entrySet()) {
                        String str2 = entry.getKey();
                        DisplayCounter displayCounter2 = entry.getValue();
                        try {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put(str, displayCounter2.displayId);
                            jSONObject.put("name", str2);
                            int count = displayCounter2.count;
                            if (count > 1) {
                                jSONObject.put("count", count);
                            }
                            jSONArray.put(jSONObject);
                        } catch (JSONException unused) {
                        }
                    }
                }
            }
        } catch (Exception unused2) {
        }
        return jSONArray;
    }

    /**
     * When the keyguard service exists, its isDeviceSecure answer is returned; this reflects
     * whether a PIN, pattern or password is set. A missing service or an exception gives false.
     */
    public static boolean isDeviceSecure(Context context) {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            if (keyguardManager != null) {
                return keyguardManager.isDeviceSecure();
            }
            if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    /**
     * Reads the sticky battery broadcast: registering a null receiver returns the last
     * BATTERY_CHANGED intent without subscribing. The level becomes a percentage, isCharging is
     * set only when the plug state is known, and capacity comes from getBatteryCapacity.
     */
    public static JSONObject getBatteryInfo(Context context) {
        Boolean valueOf = null;
        int i = -1;
        String str = "level";
        try {
            Intent registerReceiver = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (registerReceiver != null) {
                int intExtra = registerReceiver.getIntExtra(str, -1);
                int intExtra2 = registerReceiver.getIntExtra("scale", 0);
                int intExtra3 = registerReceiver.getIntExtra("plugged", -1);
                if (intExtra != -1 && intExtra2 != 0) {
                    // The percentage is level divided by scale in double, times 100, truncated.
                    // Level 45 with scale 50 gives 90, and 1 of 3 gives 33. A missing level or
                    // zero scale gives -1 and avoids dividing by zero.
                    i = (int) ((((double) intExtra) / intExtra2) * 100.0d);
                } else {
                    i = -1;
                }
                if (intExtra3 != -1) {
                    // Any non-zero plug value counts as connected to power, so isCharging is true.
                    // A value of 0 makes it false.
                    valueOf = Boolean.valueOf(intExtra3 != 0);
                }
            } else {
                // Without the sticky intent, BatteryManager properties are used instead. A
                // negative capacity property leaves the level at -1, and only the two status
                // values tested below set isCharging; any other status leaves it out.
                BatteryManager batteryManager = (BatteryManager) context.getSystemService("batterymanager");
                int intProperty = batteryManager.getIntProperty(4);
                if (intProperty >= 0) {
                    i = intProperty;
                }
                int intProperty2 = batteryManager.getIntProperty(6);
                if (intProperty2 == 2) {
                    valueOf = Boolean.TRUE;
                } else if (intProperty2 == 4) {
                    valueOf = Boolean.FALSE;
                }
            }
        } catch (Throwable unused) {
        }
        // The object is built even after a failure above, so level reads -1 when nothing could be
        // determined.
        JSONObject jSONObject = new JSONObject();
        JsonFieldWriter.putValue(jSONObject, str, Integer.valueOf(i));
        if (valueOf != null) {
            JsonFieldWriter.putValue(jSONObject, "isCharging", valueOf);
        }
        JsonFieldWriter.putValue(jSONObject, "capacity", Long.valueOf(getBatteryCapacity(context)));
        return jSONObject;
    }

    /**
     * Every call names the same fixed file, so all callers of this method share one preferences
     * store.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("aldabex_sdk_prefs", 0);
    }

    /**
     * Returns all displays known to DisplayManager, or null when the service is missing or throws.
     * getDisplayInfo checks the result with CollectionUtils.isEmpty before iterating.
     */
    private static Display[] fetchDisplays(Context context) {
        try {
            DisplayManager displayManager = (DisplayManager) context.getSystemService("display");
            if (displayManager != null) {
                return displayManager.getDisplays();
            }
        } catch (Throwable unused) {
        }
        return null;
    }

    /**
     * Reads the battery capacity through reflection from an internal power profile class and
     * truncates the double to a long, so 3000.7 becomes 3000. It returns -1 when the class,
     * constructor or method is unavailable or the result is not a Double.
     */
    private static long getBatteryCapacity(Context context) {
        try {
            Class<?> cls = Class.forName("com.android.internal.os.PowerProfile");
            Object newInstance = cls.getConstructor(Context.class).newInstance(context);
            Object invoke = cls.getMethod("getAveragePower", String.class).invoke(newInstance, "battery.capacity");
            if (invoke instanceof Double) {
                return (long) ((Double) invoke).doubleValue();
            }
        } catch (Throwable unused) {
        }
        return -1;
    }
}

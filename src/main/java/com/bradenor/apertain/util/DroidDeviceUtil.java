/*
 * Reads device and app identifiers from Android system services and keeps the string results in a
 * static, process-wide map. getDeviceID, getDeviceUniqueID and getAppUniqueID first ask getValue
 * for their key. On a miss they compute the value and store it through putValue only when it is
 * non-null (and, for the hashed ones, non-empty), so a failed lookup is retried on the next call.
 * The two unique IDs join raw identifiers into one string and pass it to DigestUtil's SHA-512
 * digest. The install and update times and the email lookup are never cached and query the system
 * on every call.
 */
package com.bradenor.apertain.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class has convenience methods for fetching device specific information
 */
public class DroidDeviceUtil {

    private static final String TAG = "DroidDeviceUtil";

    /**
     * Cache keyed by "DeviceID", "DeviceUniqueID" and "AppUniqueID", created lazily by whichever
     * of getValue or putValue runs first.
     */
    public static Map<String, String> valuesFetched = null;

    /**
     * Returns the cached value or null; the very first call only creates the empty map, so it
     * always returns null.
     */
    public static String getValue(String keyName) {
        String toRet = null;

        if (valuesFetched == null) {
            valuesFetched = new HashMap<String, String>();
        } else {
            toRet = valuesFetched.get(keyName);
        }

        return toRet;
    }

    public static void putValue(String keyName, String value) {

        if (valuesFetched == null) {
            valuesFetched = new HashMap<String, String>();
        }

        valuesFetched.put(keyName, value);
    }

    public static String getDeviceID(Context context) {

        String toRet = getValue("DeviceID");

        if (toRet != null) {
            return toRet;
        }

        // A null ANDROID_ID is returned but not cached, so the next call queries the settings
        // provider again.
        toRet = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (toRet != null) {
            putValue("DeviceID", toRet);
        }

        return toRet;
    }

    /**
     * Used android_id + imei + serialnum to generate this key and
     * encode it with sha512 algo
     * 
     * @param context
     * @return
     */
    public static String getDeviceUniqueID(Context context) {

        String toRet = getValue("DeviceUniqueID");

        if (toRet != null) {
            return toRet;
        }

        try {
            String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String deviceUniqueNumber = "";
            // The IMEI is read only when READ_PHONE_STATE is granted; otherwise it stays the empty
            // string.
            if (ApertainUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {

                TelephonyManager mTelephonyMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                deviceUniqueNumber = mTelephonyMgr.getDeviceId();
            }

            // Turns a null IMEI into an empty string, so that part of the joined input never reads
            // "null".
            if (deviceUniqueNumber == null)
                deviceUniqueNumber = "";

            String deviceSerial = android.os.Build.SERIAL;

            // Example: ANDROID_ID "abc", no IMEI and serial "XYZ" give the digest input
            // "abc:.XYZ".
            String generateDeviceUniqueID = deviceID + ":" + deviceUniqueNumber + "." + deviceSerial;

            DigestUtil dgUtil = new DigestUtil();
            // If the digest throws, toRet stays null, nothing is cached and the method returns
            // null.
            try {
                toRet = dgUtil.sha512Digest(generateDeviceUniqueID);

            } catch (Exception ee) {
                Log.e(TAG, "Exception while generating app unique id :: " + ee.getMessage(), ee);
            }

            if (toRet != null && toRet.length() > 0) {
                putValue("DeviceUniqueID", toRet);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception while getting device unique id :: " + e.getMessage(), e);
        }

        return toRet;
    }

    public static String getAppUniqueID(Context context) {

        String toRet = getValue("AppUniqueID");

        if (toRet != null) {
            return toRet;
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Exception while fetching package information :: " + e.getMessage(), e);
        }

        String appPackageName = context.getPackageName();
        String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();

        // Example: package "com.example.app" with label "Example" gives the digest input
        // "com.example.app:Example", so the ID depends only on package name and label.
        String generateAppUniqueID = appPackageName + ":" + appName;

        DigestUtil dgUtil = new DigestUtil();
        try {
            toRet = dgUtil.sha512Digest(generateAppUniqueID);

        } catch (Exception ee) {
            Log.e(TAG, "Exception while generating app unique id :: " + ee.getMessage(), ee);
        }

        if (toRet != null && toRet.length() > 0) {
            putValue("AppUniqueID", toRet);
        }

        return toRet;

    }

    public static long getAppFirstInstallTime(Context context) {

        PackageInfo packageInfo = null;

        try {

            // firstInstallTime exists only above FROYO (API 8); on older levels the APK file's
            // modification time is used instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                return packageInfo.firstInstallTime;

            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                String sAppFile = appInfo.sourceDir;

                return new File(sAppFile).lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Returns 0 when the own package cannot be found.
        return 0;
    }

    /**
     * Same version split as getAppFirstInstallTime, but it returns lastUpdateTime above FROYO and
     * 0 if the package is not found.
     */
    public static long getAppLastUpdateTime(Context context) {

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.lastUpdateTime;

            } else {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                String sAppFile = appInfo.sourceDir;

                return new File(sAppFile).lastModified();
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return 0;
    }

    public static String getUserEMail(Context context) {

        String toRet = "";

        try {

            Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;

            Account[] accounts = AccountManager.get(context).getAccounts();

            // Returns the first account name that matches the email pattern, in the order
            // AccountManager lists the accounts; toRet is never changed, so any non-empty match
            // returns at once.
            for (Account account : accounts) {

                String accountName = account.name;

                if (emailPattern.matcher(accountName).matches()) {
                    // process found email value
                    String possibleEmail = accountName;

                    if (toRet.length() <= 0 && possibleEmail.length() > 0) {
                        return possibleEmail;
                    }
                }
            }
        } catch (Exception e) {

            Log.e(TAG, "Exception while getting device email address :: " + e.getMessage(), e);
        }

        // Empty string when no account name matches or the account lookup throws.
        return toRet;
    }
}

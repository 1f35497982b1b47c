package com.ixrovio.bean.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ixrovio.util.Utils;

/**
 * 手机信息：号码、系统版本、型号、分辨率、网络类型、运营商、IMSI、IMEI。
 * 没有权限或读不到时返回空字符串
 */
public class PhoneInfo {
    private final Context context;
    private final TelephonyManager telephonyManager;

    public PhoneInfo(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 本机号码 */
    public String getNativePhoneNumber() {
        try {
            return orEmpty(telephonyManager.getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    /** 系统版本号 */
    public String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /** 手机型号 */
    public String getModel() {
        return Build.MODEL;
    }

    /** 空值转为 "" 或 "0"，同 Utils.null2value */
    public String null2value(String value, boolean isNumber) {
        return Utils.null2value(value, isNumber);
    }

    /** [宽, 高]，像素 */
    public int[] getWeithAndHeight() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** "WIFF"、"2G"、"3G"、"4G"，无网络或无法识别时为空字符串 */
    public String GetNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFF";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            default:
                return "";
        }
    }

    /** 运营商名称 */
    public String getOperatorName() {
        return orEmpty(telephonyManager == null ? null : telephonyManager.getNetworkOperatorName());
    }

    public String getIMSI() {
        try {
            return orEmpty(telephonyManager.getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public String getIMEI() {
        try {
            return orEmpty(telephonyManager.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /** 手机信息汇总 */
    public String getPhoneInfo() {
        int[] wh = getWeithAndHeight();
        return "model=" + getModel() + ", release=" + getRelease() + ", pixel=" + wh[0] + "*" + wh[1]
                + ", network=" + GetNetworkType() + ", operator=" + getOperatorName()
                + ", imsi=" + getIMSI() + ", imei=" + getIMEI();
    }

    /** 当前是否有可用网络 */
    public boolean checkNet() {
        return checkNet(context);
    }

    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}

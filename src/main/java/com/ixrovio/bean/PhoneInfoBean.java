package com.ixrovio.bean;

import com.ixrovio.bean.info.PhoneInfo;

/**
 * 启动请求里的手机信息 info：型号、网络类型、分辨率、IMSI、IMEI、WiFi 开关
 */
public class PhoneInfoBean {
    private String model;
    private String nettype;
    private String resolution;
    private String imsi;
    private String imei;
    private String wifi;

    public static PhoneInfoBean getPhoneInfoBean(PhoneInfo phoneInfo) {
        PhoneInfoBean bean = new PhoneInfoBean();
        bean.model = phoneInfo.getModel();
        bean.nettype = phoneInfo.GetNetworkType();
        int[] wh = phoneInfo.getWeithAndHeight();
        bean.resolution = wh[1] + "*" + wh[0];
        bean.imsi = phoneInfo.getIMSI();
        bean.imei = phoneInfo.getIMEI();
        bean.wifi = "WIFF".equals(bean.nettype) ? "开" : "关";
        return bean;
    }
}

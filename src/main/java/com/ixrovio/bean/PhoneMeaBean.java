/*
 * Collects device details into a request object. Each static factory builds a fresh PhoneInfo from
 * a Context and fills a new PhoneMeaBean from it. getStartPhoneMeaBean sets the version, OS, model
 * and PhoneInfoBean details, while getIndentPhoneMeaBean sets only the details and a fixed indent
 * label.
 */
package com.ixrovio.bean;

import android.content.Context;

import com.ixrovio.bean.info.PhoneInfo;

public class PhoneMeaBean {
	/**
	 * ver : 4.4.2 os : IOS model : iPhone 6 info :
	 * {"wifi":"开/关","battery"
	 * :"电量百分量","country":"中国","city":"小沙坪","model"
	 * :"手机型号","nettype":"网络类型","resolution"
	 * :"分辨率","imsi":"IMSI","imei"
	 * :"IMEI","simNum":"SIM卡序列号","networkCountry":"IOS网络区域"} indent :
	 * 启动压力测试 dyncode : 验证码
	 */

	private String indent;// 缩进用什么，表示目的
	private String os;// 手机操作系统
	private String ver;// 版本
	private PhoneInfoBean info;// 信息
	private String model;// 型号

	public String getIndent() {
		return indent;
	}

	public void setIndent(String indent) {
		this.indent = indent;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public PhoneInfoBean getInfo() {
		return info;
	}

	public void setInfo(PhoneInfoBean info) {
		this.info = info;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	/** 得到石头手机的入 手机的参数静态方法 */
	public static PhoneMeaBean getStartPhoneMeaBean(Context context) {
		// ver, os, model and info are set here, while indent stays null.
		PhoneMeaBean phoneMeaBean = new PhoneMeaBean();
		PhoneInfo phoneInfo = new PhoneInfo(context);
		phoneMeaBean.setVer(phoneInfo.getRelease());// 操作版本号
		phoneMeaBean.setOs("ANDROID");// 操作系统类型
		phoneMeaBean.setModel(phoneInfo.getModel());// 手机型号
		phoneMeaBean.setInfo(PhoneInfoBean.getPhoneInfoBean(phoneInfo));
		return phoneMeaBean;
	}

	/**
	 * This variant leaves ver, os and model null and sets only info and indent.
	 */
	public static PhoneMeaBean getIndentPhoneMeaBean(Context context) {
		PhoneMeaBean phoneMeaBeans = new PhoneMeaBean();
		PhoneInfo phoneInfo = new PhoneInfo(context);
		phoneMeaBeans.setInfo(PhoneInfoBean.getPhoneInfoBean(phoneInfo));// 设置基础信息
		// indent gets a fixed text label, not a value read from the device.
		phoneMeaBeans.setIndent("测试目的");
		return phoneMeaBeans;
	}
}

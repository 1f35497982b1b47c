package com.ixrovio.bean;

/**
 * Data of the verification-code reply (YZMBean). No code reads its fields, so it holds none.
 */
public class YZMDataBean {
}

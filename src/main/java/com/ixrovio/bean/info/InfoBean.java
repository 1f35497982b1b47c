package com.ixrovio.bean.info;

import java.io.Serializable;

/**
 * 提交问题时附带的信息（SubProblemBean.info），可序列化以便随 Intent 传递
 */
public class InfoBean implements Serializable {
}

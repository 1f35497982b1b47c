package com.ixrovio.bean;

import java.io.Serializable;

/**
 * Data of SearchProblemDataBean; Serializable as it travels inside that intent extra.
 * No code reads its fields, so it holds none.
 */
public class SearchProblemDataQuesBean implements Serializable {
}

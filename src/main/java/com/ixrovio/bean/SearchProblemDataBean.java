/*
 * Serializable wrapper holding one SearchProblemDataQuesBean under the capitalised Data field.
 */
package com.ixrovio.bean;

import java.io.Serializable;

public class SearchProblemDataBean implements Serializable {
	private SearchProblemDataQuesBean Data;

	public SearchProblemDataQuesBean getData() {
		return Data;
	}

	public void setData(SearchProblemDataQuesBean data) {
		Data = data;
	}

}

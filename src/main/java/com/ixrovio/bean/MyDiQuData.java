/*
 * Holds the list of MyDiQuDataResult region entries in result, with plain accessors.
 */
package com.ixrovio.bean;

import java.util.List;

public class MyDiQuData {
	private List<MyDiQuDataResult> result;

	public List<MyDiQuDataResult> getResult() {
		return result;
	}

	public void setResult(List<MyDiQuDataResult> result) {
		this.result = result;
	}
}

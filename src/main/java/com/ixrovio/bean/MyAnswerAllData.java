/*
 * Serializable holder of an ArrayList of MyAnswerAllDataQue items, each itself Serializable and
 * Parcelable.
 */
package com.ixrovio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyAnswerAllData implements Serializable {
	private ArrayList<MyAnswerAllDataQue> result;

	public ArrayList<MyAnswerAllDataQue> getResult() {
		return result;
	}

	public void setResult(ArrayList<MyAnswerAllDataQue> result) {
		this.result = result;
	}
}

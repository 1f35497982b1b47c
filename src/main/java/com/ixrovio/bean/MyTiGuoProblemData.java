/*
 * Serializable holder of an ArrayList of MyTiGuoProblemDataRes items, which are themselves
 * Serializable and Parcelable.
 */
package com.ixrovio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTiGuoProblemData implements Serializable {
	private ArrayList<MyTiGuoProblemDataRes> result;

	public ArrayList<MyTiGuoProblemDataRes> getResult() {
		return result;
	}

	public void setResult(ArrayList<MyTiGuoProblemDataRes> result) {
		this.result = result;
	}

}

/*
 * Wraps one QuanLaudDataResult object under the capitalised Data field.
 */
package com.ixrovio.bean;

public class QuanLaudData {

	private QuanLaudDataResult Data;

	public QuanLaudDataResult getData() {
		return Data;
	}

	public void setData(QuanLaudDataResult data) {
		Data = data;
	}

}

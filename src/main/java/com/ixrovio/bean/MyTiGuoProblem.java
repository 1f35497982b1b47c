/*
 * Wraps one MyTiGuoProblemData object under the capitalised Data field.
 */
package com.ixrovio.bean;

/*
 * 提过的问题
 */
public class MyTiGuoProblem {
	private MyTiGuoProblemData Data;

	public MyTiGuoProblemData getData() {
		return Data;
	}

	public void setData(MyTiGuoProblemData data) {
		Data = data;
	}
}

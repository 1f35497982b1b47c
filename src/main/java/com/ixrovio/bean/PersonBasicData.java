/*
 * Holds one nested PersonBasicData object, of its own type, under Data.
 */
package com.ixrovio.bean;

public class PersonBasicData {
	private PersonBasicData Data;

	public PersonBasicData getData() {
		return Data;
	}

	public void setData(PersonBasicData data) {
		Data = data;
	}

}

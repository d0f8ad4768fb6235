/*
 * Server model of a subcategory, holding only its id and name.
 */
package com.nortevo.ufonerbt.restclient;

public class SubCategory extends BaseModel {

	private String catID;
	private String name;

	public String getCatID() {
		return catID;
	}
	public String getName() {
		return name;
	}
}

/*
 * Reply model wrapping the list of categories, read only through its getter.
 */
package com.nortevo.ufonerbt.restclient;

import java.util.ArrayList;

/**
 * Holds the default categories
 *
 */
public class CategoryContent extends BaseModel {

	private ArrayList<Category> categories;

	public ArrayList<Category> getCategories() {
		return categories;
	}
}

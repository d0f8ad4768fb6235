/*
 * Server model of one category: its id, name and image, with nested lists of subcategories and
 * tones. Nothing here sets the fields; they are only read back through the getters.
 */
package com.nortevo.ufonerbt.restclient;

import java.util.ArrayList;

/**
 * A category with its subcategories and some of its tones
 *
 */
public class Category extends BaseModel {

	private String catID;
	private String name;
	private String categoryImage;
	private ArrayList<SubCategory> subcategories;
	private ArrayList<Content> contents;

	public String getCatID() {
		return catID;
	}
	public String getName() {
		return name;
	}
	public String getCategoryImage() {
		return categoryImage;
	}
	public ArrayList<SubCategory> getSubcategories() {
		return subcategories;
	}
	public ArrayList<Content> getContents() {
		return contents;
	}
}

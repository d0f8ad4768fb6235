package com.nortevo.ufonerbt.restclient;

import java.util.ArrayList;

/**
 * Holds one page of tones
 *
 */
public class ContentListModel extends BaseModel {

	private ArrayList<Content> contents;

	public ArrayList<Content> getContents() {
		return contents;
	}
}

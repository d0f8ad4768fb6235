/*
 * Wraps a list of AlbumDataModel items. The getter returns, and the setter stores, the same list
 * reference, which stays null until set.
 */
package com.nortevo.ufonerbt.restclient;

import java.util.ArrayList;

/**
 * Holds the list of album content items.
 * 
 */
public class AlbumsDataPojoModel extends BaseModel {

	public ArrayList<AlbumDataModel> getAlbumArrayList() {
		return albumContentHolder;
	}

	public void setAlbumArrayList(ArrayList<AlbumDataModel> albumArrayList) {
		this.albumContentHolder = albumArrayList;
	}
	private ArrayList<AlbumDataModel> albumContentHolder;

}

/*
 * Wraps a list of AlbumsModel entries. getAlbumArrayList and setAlbumArrayList share the single
 * albumsData reference, which is null until set.
 */
package com.nortevo.ufonerbt.restclient;

import java.util.ArrayList;

/** Model class to hold array of albums
 * 
 *
 */
public class AlbumsPojoModel extends BaseModel  {



	private ArrayList<AlbumsModel> albumsData;

	public ArrayList<AlbumsModel> getAlbumArrayList() {
		return albumsData;
	}

	public void setAlbumArrayList(ArrayList<AlbumsModel> albumArrayList) {
		this.albumsData = albumArrayList;
	}

}

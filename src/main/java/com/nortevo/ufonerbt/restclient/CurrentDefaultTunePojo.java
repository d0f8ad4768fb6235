package com.nortevo.ufonerbt.restclient;

import java.util.ArrayList;

	/**
	 * Holds the list of current or default tunes.
	 * @see CurrentDefaultTuneModel for detail
	 * 
	 */
public class CurrentDefaultTunePojo extends BaseModel{
	public ArrayList<CurrentDefaultTuneModel> getAlbumContentHolder() {
		return albumContentHolder;
	}

	public void setAlbumContentHolder(
			ArrayList<CurrentDefaultTuneModel> albumContentHolder) {
		this.albumContentHolder = albumContentHolder;
	}

	private ArrayList<CurrentDefaultTuneModel> albumContentHolder;
	

}

/*
 * Status and description read from the reply to an album order, exposed only through getters.
 */
package com.nortevo.ufonerbt.restclient;

/**
 * Reply to an album order
 *
 */
public class SetAlbumModel extends BaseModel {

	private int status;
	private String description;

	public int getStatus() {
		return status;
	}
	public String getDescription() {
		return description;
	}
}

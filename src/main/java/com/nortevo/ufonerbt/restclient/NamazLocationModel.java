package com.nortevo.ufonerbt.restclient;

/**
 * A city that the Namaz service can be set to
 *
 */
public class NamazLocationModel extends BaseModel {

	private String localID;
	private String cityName;
	private String cityImage;

	public String getLocalID() {
		return localID;
	}
	public String getCityName() {
		return cityName;
	}
	public String getCityImage() {
		return cityImage;
	}
}

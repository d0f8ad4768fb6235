package com.nortevo.ufonerbt.restclient;

/**
 * Status and description returned by registration, subscribe, setrbt, gift and recommend
 *
 */
public class GenericResponse extends BaseModel {

	private int status;
	private String description;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}

package com.nortevo.ufonerbt.restclient;

/**
 * Model handed to the ui instead of a reply when a request fails
 *
 */
public class ErrorModel extends BaseModel {

	private int status;
	private String exception;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getException() {
		return exception;
	}
	public void setException(String exception) {
		this.exception = exception;
	}
}

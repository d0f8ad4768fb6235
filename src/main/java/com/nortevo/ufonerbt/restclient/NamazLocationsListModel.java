/*
 * Wraps a list of locations. The field has package access, so code in the same package can bypass
 * the accessors.
 */
package com.nortevo.ufonerbt.restclient;

import java.util.ArrayList;

public class NamazLocationsListModel extends BaseModel{
	
    ArrayList<NamazLocationModel> locations;
    
	public ArrayList<NamazLocationModel> getLocations() {
		return locations;
	}
	public void setLocations(ArrayList<NamazLocationModel> locations) {
		this.locations = locations;
	}

}

/*
 * Holds a tune with the same eight String properties as AlbumDataModel, each behind a plain getter
 * and setter. It is a separate type, Serializable through BaseModel.
 */
package com.nortevo.ufonerbt.restclient;

/**
 * Model for Set Current or default Tune
 *
 */

	
	public class CurrentDefaultTuneModel extends BaseModel{

		/**
		 * This class and AlbumDataModel share no code. A property added to one must be added to
		 * the other by hand if both should stay alike.
		 */
		private String trackPreview;
		private String trackName;
		private String image;
		private String rbtID;
		private String downloadTime;
		private String toneID;
		private String searchToneCode;
		private String singer;
	    
	    /**
	     * Getters return the stored reference unchanged, including null when the matching setter
	     * was never called.
	     */
	    public String getTrackName() {
			return trackName;
		}
		public void setTrackName(String trackName) {
			this.trackName = trackName;
		}
		public String getTrackPreview() {
			return trackPreview;
		}
		public void setTrackPreview(String trackPreview) {
			this.trackPreview = trackPreview;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public String getRbtID() {
			return rbtID;
		}
		public void setRbtID(String rbtID) {
			this.rbtID = rbtID;
		}
		public String getDownloadTime() {
			return downloadTime;
		}
		public void setDownloadTime(String downloadTime) {
			this.downloadTime = downloadTime;
		}
		public String getToneID() {
			return toneID;
		}
		public void setToneID(String toneID) {
			this.toneID = toneID;
		}
		public String getSearchToneCode() {
			return searchToneCode;
		}
		public void setSearchToneCode(String searchToneCode) {
			this.searchToneCode = searchToneCode;
		}
		public String getSinger() {
			return singer;
		}
		public void setSinger(String singer) {
			this.singer = singer;
		}
	}

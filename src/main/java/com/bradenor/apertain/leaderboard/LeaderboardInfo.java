/*
 * Plain holder for one leaderboard entry: IDs, player, score, timing, location, rank and two
 * status codes. LeaderboardUI fills one when a score is saved. ApertainLBUtil reads it to build
 * the upload body, and LeaderboardListAdapter shows its rank, name, city and score. Every field
 * starts as an empty string or -1, and the setters store values as given, with no checks.
 */
package com.bradenor.apertain.leaderboard;

public class LeaderboardInfo {
	private String deviceUniqueID="";
	private String appUniqueID="";
	private String userName="";
	private String userEMail="";
	/**
	 * Stays -1 until it is set; the adapter prints it as it is, so an unranked row shows "-1".
	 */
	private int leaderboardRank=-1;
	/**
	 * -1 means no score has been set; a long score like 1500 is shown and sent as the text "1500".
	 */
	private long highScore=-1;
	/**
	 * Both timing values are stored exactly as the caller gives them, with no conversion here.
	 */
	private long gameDurationTime=-1;
	private long gameEndedTime=-1;
	
	/**
	 * The location parts stay empty when LeaderboardUI has no location info, so empty strings are
	 * both uploaded and shown.
	 */
	private String locationLocality="";
	private String locationCity="";
	private String locationState="";
	private String locationCountry="";
	private String zipCode="";
	
	/**
	 * Both codes start at -1 and change only through their setters.
	 */
	private int leaderboardPrivacy=-1;
	private int leaderboardStatus=-1;

	public LeaderboardInfo() {
		
	}
	
	public String getDeviceUniqueID() {
		return deviceUniqueID;
	}

	public String getAppUniqueID() {
		return appUniqueID;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserEMail() {
		return userEMail;
	}

	public int getLeaderboardRank() {
		return leaderboardRank;
	}

	public long getHighScore() {
		return highScore;
	}

	public long getGameDurationTime() {
		return gameDurationTime;
	}

	public long getGameEndedTime() {
		return gameEndedTime;
	}

	public void setGameDurationTime(long gameDurationTime) {
		this.gameDurationTime=gameDurationTime;
	}
	
	public void setGameEndedTime(long gameEndedTime) {
		this.gameEndedTime=gameEndedTime;
	}
	
	public String getLocationLocality() {
		return locationLocality;
	}

	public String getLocationCity() {
		return locationCity;
	}

	public String getLocationState() {
		return locationState;
	}

	public String getLocationCountry() {
		return locationCountry;
	}

	public String getZipCode() {
		return zipCode;
	}

	public int getLeaderboardPrivacy() {
		return leaderboardPrivacy;
	}

	public int getLeaderboardStatus() {
		return leaderboardStatus;
	}

	public void setDeviceUniqueID(String deviceUniqueID) {
		this.deviceUniqueID = deviceUniqueID;
	}	
	
	public void setAppUniqueID(String appUniqueID) {
		this.appUniqueID = appUniqueID;
	}	
	
	public void setUserName(String userName) {
		this.userName=userName;
	}	

	public void setUserEMail(String userEMail) {
		this.userEMail=userEMail;
	}	
	
	public void setLeaderboardRank(int leaderboardRank) {
		this.leaderboardRank=leaderboardRank;
	}	

	public void setHighScore(long highScore) {
		this.highScore=highScore;
	}	
	
	public void setLocationLocality(String locationLocality) {
		this.locationLocality=locationLocality;
	}	

	public void setLocationCity(String locationCity) {
		this.locationCity=locationCity;
	}		
	
	public void setLocationState(String locationState) {
		this.locationState=locationState;
	}	

	public void setLocationCountry(String locationCountry) {
		this.locationCountry=locationCountry;
	}	

	public void setZipCode(String zipCode) {
		this.zipCode=zipCode;
	}	
	
	public void setLeaderboardPrivacy(int leaderboardPrivacy) {
		this.leaderboardPrivacy=leaderboardPrivacy;
	}	
	public void setLeaderboardStatus(int leaderboardStatus) {
		this.leaderboardStatus=leaderboardStatus;
	}	
}

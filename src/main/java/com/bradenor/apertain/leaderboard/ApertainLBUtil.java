/*
 * Uploads one leaderboard entry to a server and reports back when the server accepts it.
 * uploadLeaderboardToServer packs the entry's fields into a JSON string, encrypts it with
 * BlowfishEncryption, and passes it with the device and app IDs to a JSONAsyncFetcher. That
 * fetcher gets an LBFetchHandler, which calls processResponse on this object. processResponse
 * reads the fetcher's response, decrypts the returned data and hands the user name to the
 * registered LBUploaderInterface. The processingAsyncRequest flag covers the span from sending to
 * handling the response, which lets destroy wait briefly before cancelling.
 */
package com.bradenor.apertain.leaderboard;

import android.util.Log;

import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.BlowfishEncryption;
import com.bradenor.apertain.util.json.JSONAsyncFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApertainLBUtil implements LBFetchCallback {
	private static final String TAG="ApertainLBUtil";
	/**
	 * Replaced on every upload; processLBSent reads the response from it and destroy cancels
	 * through it.
	 */
	private JSONAsyncFetcher jsonFetcher=null;
	/**
	 * True from execute until the response is handled; destroy polls it.
	 */
	private boolean processingAsyncRequest=false;
	private LeaderboardInfo leaderboardInfo=null;
	private LBUploaderInterface leaderboardUploaderInterface=null;
	/**
	 * The same key encrypts the outgoing data and decrypts the server's responseData, so both
	 * sides must agree on it.
	 */
	private String secretKeyForEncrypt="YOUR_SECRET_KEY";
	
	public ApertainLBUtil(LeaderboardInfo lbInfo) {
		super();
		this.leaderboardInfo=lbInfo;
	}

	/**
	 * Must be set before a successful response arrives, because processLBSent calls it without a
	 * null check.
	 */
	public void addLBUploaderCallback(LBUploaderInterface leaderboardUploaderInterface) {
		this.leaderboardUploaderInterface=leaderboardUploaderInterface;
	}

	public void uploadLeaderboardToServer(boolean useApertain
			, String deviceUniqueID, String appUniqueID) {
		// With no entry, nothing is sent and no callback follows; otherwise the ID arguments are
		// replaced by the entry's own IDs.
		if(leaderboardInfo!=null) {
			deviceUniqueID=leaderboardInfo.getDeviceUniqueID();
			appUniqueID=leaderboardInfo.getAppUniqueID();
			String lbData=getLBData();
			
			BlowfishEncryption bfishEncrypt=new BlowfishEncryption();
			
			String encryptedLBData=bfishEncrypt.encrypt(lbData, secretKeyForEncrypt);
			
			String requestUrl="";
			requestUrl=ApertainUtil.UPLOAD_LB_URL;
			
			Map<String,String> params=new HashMap<String, String>();
			params.put("requestURL", requestUrl);
			params.put("deviceUniqueID", deviceUniqueID);
			params.put("appUniqueID", appUniqueID);
			params.put("lbData", encryptedLBData);
			
			LBFetchHandler jsonFetchHandler=new LBFetchHandler(this);
			jsonFetcher=new JSONAsyncFetcher(jsonFetchHandler);
			// Set before execute so that destroy sees the request as pending from the start.
			processingAsyncRequest=true;
			jsonFetcher.execute(params);
		}
	}
	
	/**
	 * Builds the plain JSON body, with numbers put in as strings, so an unset score travels as
	 * "-1". A failing put is logged and the keys added so far are still returned.
	 */
	private String getLBData() {
		String userName=leaderboardInfo.getUserName();
		String userEMail=leaderboardInfo.getUserEMail();
		
		String highScore=leaderboardInfo.getHighScore()+"";
		String gameDurationTime=leaderboardInfo.getGameDurationTime()+"";
		String gameEndedTime=leaderboardInfo.getGameEndedTime()+"";
		
		String locality=leaderboardInfo.getLocationLocality();
		String city=leaderboardInfo.getLocationCity();
		String state=leaderboardInfo.getLocationState();
		String country=leaderboardInfo.getLocationCountry();
		String zipCode=leaderboardInfo.getZipCode();

		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("userName",userName);
			jsonObject.put("userEMail", userEMail);
			
			jsonObject.put("highScore", highScore);
			jsonObject.put("gameDurationTime", gameDurationTime);
			jsonObject.put("gameEndedTime", gameEndedTime);
			
			jsonObject.put("localeLocality", locality);
			jsonObject.put("localeCity", city);
			jsonObject.put("localeState", state);
			jsonObject.put("localeCountry", country);
			jsonObject.put("zipCode", zipCode);
		} catch(Exception e) {
			Log.e(TAG, "Exception while adding json parameters :: "+e.getMessage(), e);
		}
		
		return jsonObject.toString();
	}
	
	@Override
	public void processResponse() {
		processLBSent();
		processingAsyncRequest=false;
	}
	
	private void processLBSent() {
		// Only errorCode 0 counts as success; a missing key, a failed decryption or a missing
		// UserName ends in the catch, and then the callback is not called.
		JSONObject jsonObject=jsonFetcher.getResponse();
		try {
			int errorCode=jsonObject.getInt("errorCode");
			if(errorCode==0) {
				//Leaderboard uploaded successfully
				//Notify the uploader callback that the high score is uploaded
				BlowfishEncryption bfishDecrypt=new BlowfishEncryption();
				String responseData=jsonObject.getString("responseData");
				String decryptedData=bfishDecrypt.decrypt(responseData, secretKeyForEncrypt);
				JSONObject lbRespJSONObject=new JSONObject(decryptedData);
				String userName=lbRespJSONObject.getString("UserName");
				leaderboardUploaderInterface.updateHighScoreUploadedStatus(userName);
			}
		} catch(Exception e) {
			Log.e(TAG, "Exception while processing JSON Object :: "+e.getMessage(), e);
		}
		processingAsyncRequest=false;
	}
	
	/**
	 * Polls every 10 ms and stops after the 101st check, about one second; at that point it
	 * cancels the fetcher once. The entry is dropped either way.
	 */
	public void destroy() {
		int count=0;
		boolean cancelled=false;
		//Wait a short while for a pending upload, then cancel it
		while(processingAsyncRequest) {
			count++;
			try {
				Thread.sleep(10);
			} catch(Exception e) {
				
			}
			if(count > 100) {
				if(jsonFetcher!=null && !cancelled) {
					jsonFetcher.cancel(true);
					cancelled=true;
				}
				break;
			}
		}
		leaderboardInfo=null;
	}
}

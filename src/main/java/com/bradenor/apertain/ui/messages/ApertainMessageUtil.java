/*
 * Sends feedback to a server, fetches replies to it and lists stored feedback, all through one
 * JSONAsyncFetcher at a time. Each public request method records requestType and builds a
 * parameter map whose requestURL names the endpoint. It then hands the map to a new fetcher whose
 * FeedbackFetchHandler wraps this object. processResponse later uses requestType to pick the
 * parser for that fetcher's response. Parsed results go to the FeedbackUIUpdater, the
 * FeedbackUploaderInterface or ApertainDB. Because requestType and jsonFetcher are single fields,
 * a new request made before the last one is processed replaces both.
 */
package com.bradenor.apertain.ui.messages;

import android.content.Context;
import android.util.Log;

import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.db.FeedbackInfo;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.BlowfishEncryption;
import com.bradenor.apertain.util.json.JSONAsyncFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApertainMessageUtil implements FeedbackFetchCallback{
	
	private static final String TAG = "ApertainMessageUtil";
	private JSONAsyncFetcher jsonFetcher = null;
	/**
	 * True from just before a fetch starts until its response has been processed; destroy polls
	 * this flag.
	 */
	private boolean processingAsyncRequest = false;
	
	public static final int FBACK_RESPONSE_FETCH = 1;
	public static final int FBACK_SEND = 2;
	public static final int LIST_ALL_FBACKS = 3;
	/**
	 * Starts at -1, which matches no case in processResponse, so a response processed before any
	 * request method is called is ignored.
	 */
	private int requestType = -1;

	private FeedbackInfo fetchedFeedbackInfo = null;
	private FeedbackUIUpdater feedbackUIUpdater = null;
	/**
	 * Decides the loading flag passed to the UI after a reply is handled: setUILoading receives
	 * !lastOne, so false keeps the loading state shown.
	 */
	private boolean lastOne = false;
	private FeedbackUploaderInterface feedbackUploaderInterface = null;
	/**
	 * The same key is used to encrypt outgoing feedback and to decrypt every responseData field.
	 */
	private String secretKeyForEncrypt = "YOUR_SECRET_KEY";
	private String deviceUniqueID = "", 
			appSignature = "", 
			feedbackData = "";
	private Context context = null;
	private int offset = 0, limit = 0;
	private boolean firstRequestFinished = false;
	
	/**
	 * Used by the send and reply-fetch paths, which read everything from fbInfo; context stays
	 * null and feedbackData stays empty here.
	 */
	public ApertainMessageUtil(FeedbackInfo fbInfo){
		fetchedFeedbackInfo = fbInfo;
	}
	
	/**
	 * Used by the list path, whose request carries feedbackData as given and whose results are
	 * written through an ApertainDB opened on context.
	 */
	public ApertainMessageUtil(Context context, String deviceUniqueID, String appSignature, String feedbackData, 
			int offset, int limit, boolean firstRequestFinished){
		
		this.deviceUniqueID = deviceUniqueID;
		this.appSignature = appSignature;
		this.feedbackData = feedbackData;
		this.context = context;
		this.offset = offset;
		this.limit = limit;
		this.firstRequestFinished = firstRequestFinished;
	}
	
	public void addResponseFetchedCallback(FeedbackUIUpdater feedbackUIUpdater){
		this.feedbackUIUpdater = feedbackUIUpdater;
	}
	
	public void addFeedbackUploaderCallback(FeedbackUploaderInterface feedbackUploaderInterface){
		this.feedbackUploaderInterface = feedbackUploaderInterface;
	}
	
	public void uploadFeedbackToServer(String deviceUniqueID, String appUniqueID){
		
		// requestType is set even when fetchedFeedbackInfo is null, in which case no request is
		// sent.
		requestType = FBACK_SEND;
		
		if(fetchedFeedbackInfo != null){
			
			String feedbackData = getFeedbackData();

			BlowfishEncryption bfishEncrypt = new BlowfishEncryption();
			String encryptedFeedbackData = bfishEncrypt.encrypt(feedbackData, secretKeyForEncrypt);
			
			int feedbackID = fetchedFeedbackInfo.getFeedbackID();
			
			String requestUrl = ApertainUtil.ADD_FEEDBACK_URL;
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestURL", requestUrl);
			params.put("deviceUniqueID", deviceUniqueID);
			params.put("appUniqueID", appUniqueID);
			// The ID goes in plain text here and again inside the encrypted JSON, so the server
			// reply can echo it back to updateFeedbackUploadedStatus.
			params.put("feedbackID", ""+feedbackID);
			params.put("feedbackData", encryptedFeedbackData);
			
			FeedbackFetchHandler jsonFetchHandler = new FeedbackFetchHandler(this);
			
			jsonFetcher = new JSONAsyncFetcher(jsonFetchHandler);
			
			processingAsyncRequest = true;
			jsonFetcher.execute(params);
		}
	}
	
	public void listFeedbacks(){
		
		requestType = LIST_ALL_FBACKS;
		
		String requestUrl = ApertainUtil.LIST_ALL_FEEDBACK_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put("requestURL", requestUrl);
		// Unlike the other requests, feedbackData is sent as supplied, with no encryption here.
		params.put("feedbackData", feedbackData);
		
		FeedbackFetchHandler jsonFetchHandler = new FeedbackFetchHandler(this);
		
		jsonFetcher = new JSONAsyncFetcher(jsonFetchHandler);
		
		processingAsyncRequest = true;
		jsonFetcher.execute(params);
	}
	
	
	/**
	 * Builds the JSON body sent by both send and reply-fetch requests; if a put fails, the
	 * exception is logged and the fields added so far are still returned.
	 */
	private String getFeedbackData(){
		
		String feedbackID = ""+fetchedFeedbackInfo.getFeedbackID();
		String userName = fetchedFeedbackInfo.getUserName();
		String userEMail = fetchedFeedbackInfo.getMailID();
		String versionCode = fetchedFeedbackInfo.getVersionCode();
		
		String feedback = fetchedFeedbackInfo.getFeedbackMessage(); 
		
		JSONObject jsonObject = new JSONObject();
		try {
			
			jsonObject.put("userName", userName);
			jsonObject.put("userEMail", userEMail);
			jsonObject.put("versionCode", versionCode);
			jsonObject.put("feedbackID", feedbackID);
			jsonObject.put("feedback", feedback);
			jsonObject.put("feedbackPostedTime", fetchedFeedbackInfo.getFeedbackPostedTime());
			jsonObject.put("deviceID", fetchedFeedbackInfo.getDeviceID());
			jsonObject.put("packageName", fetchedFeedbackInfo.getPackageName());
			jsonObject.put("userAppSignature", ApertainFactory.getAppSignature());
			
		} catch (Exception e) {
			Log.e(TAG, "Exception while adding json parameters :: "+e.getMessage(), e);
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * Each branch handles a null response and its own errors, so processingAsyncRequest is always
	 * cleared after dispatch.
	 */
	public void processResponse(){
		
		switch (requestType) {
		case FBACK_RESPONSE_FETCH:
			processFeedbackResponse();
			break;
			
		case FBACK_SEND:
			processFeedbackSent();
			break;
			
		case LIST_ALL_FBACKS:
			getListOfFeedbacks();
			break;
		}
		
		processingAsyncRequest = false;
	}
	
	public void getListOfFeedbacks(){
		
		JSONObject jsonObject = jsonFetcher.getResponse();
		
		String responseData = null;
		
		try{
			
			// A missing response ends the method silently, and a non-zero errorCode is ignored as
			// well.
			if(jsonObject == null){
				return;
			}
			
				int errorCode = jsonObject.getInt("errorCode");
				if(errorCode == 0){
				
					BlowfishEncryption bfishDcrpt = new BlowfishEncryption();
					responseData = jsonObject.getString("responseData");
					String decryptedData = bfishDcrpt.decrypt(responseData, secretKeyForEncrypt);
					
					// The decrypted text must itself be JSON holding a listFeedback array; a
					// missing array is caught inside the inner block so the database is still
					// closed.
					JSONObject responseJsonObject = new JSONObject(decryptedData);
					ApertainDB apertainDB = new ApertainDB(context);
					JSONArray jsonArray = null;
					try{
						
						jsonArray = responseJsonObject.getJSONArray("listFeedback");
						// firstRequestFinished is passed through from the constructor without
						// change.
						apertainDB.insertFeedback(jsonArray, firstRequestFinished);
					}catch(JSONException e){
						Log.e(TAG, "Exception while getting list of feedback values from JSON Object :: "+e.getMessage(), e);
					}finally{
						apertainDB.close();
					}
				}
		} catch(Exception e){
			Log.e(TAG, "Exception while processing json object to list all feedbacks "+e.getMessage(), e);
		}
	}
	
	
	private void processFeedbackSent(){
		
		JSONObject jsonObject = jsonFetcher.getResponse();
		
		try{
			
			if(jsonObject == null){
				return;
			}
			
			int errorCode = jsonObject.getInt("errorCode");
			if(errorCode == 0){
				
				int feedbackID = jsonObject.getInt("feedbackID");
				// Only a zero errorCode reaches the callback, which must have been set with
				// addFeedbackUploaderCallback or the resulting exception is logged.
				feedbackUploaderInterface.updateFeedbackUploadedStatus(feedbackID);
			}
			
		} catch(Exception e){
			Log.e(TAG, "Exception while processing JSON Object :: "+e.getMessage(), e);
		}
		processingAsyncRequest = false;
	}
	
	private void processFeedbackResponse(){
		
		JSONObject jsonObject = jsonFetcher.getResponse();
		
		String responseData = null;
		
		try{
			
			if(jsonObject == null){
				// This early return skips the setUILoading call after the catch, so it is made
				// here instead.
				feedbackUIUpdater.setUILoading(!lastOne);
				return;
			}
			int errorCode = jsonObject.getInt("errorCode");
			if(errorCode == 0){
				
				int responseFeedbackID = jsonObject.getInt("feedbackID");
				
				BlowfishEncryption bfishDcrpt = new BlowfishEncryption();
				responseData = jsonObject.getString("responseData");
				String decryptedData = bfishDcrpt.decrypt(responseData, secretKeyForEncrypt);
				
				JSONObject responseJSONObject = new JSONObject(decryptedData);
				
				// Each numeric field defaults to 0 when it is empty or does not parse, for example
				// "" or "abc" gives 0. A key missing from the JSON makes getString throw, which
				// the outer catch logs.
				int feedbackViewedStatus = 0; 
				String feedbackViewedStatusValue = responseJSONObject.getString("feedbackViewedStatus");
				if(feedbackViewedStatusValue != null && feedbackViewedStatusValue.length()>0){
					try{
						feedbackViewedStatus = Integer.parseInt(feedbackViewedStatusValue);
					}catch(Exception e){}
				}
				
				long feedbackViewedTime = 0L;
				String feedbackViewedTimeValue = responseJSONObject.getString("feedbackViewedTime");
				if(feedbackViewedTimeValue != null && feedbackViewedTimeValue.length()>0){
					try{
						feedbackViewedTime = Long.parseLong(feedbackViewedTimeValue);
					}catch(Exception e){}
				}
				
				String responseString = responseJSONObject.getString("response");
				
				long respondedTime = 0L;
				String respondedTimeValue = responseJSONObject.getString("responseUpdatedTime");
				if(respondedTimeValue != null && respondedTimeValue.length()>0){
					try{
						respondedTime = Long.parseLong(respondedTimeValue);
					}catch(Exception e){}
				}
				
				String respondedBy = responseJSONObject.getString("responseAuthor");
				
				feedbackUIUpdater.updateFeedbackResponseUI(feedbackViewedStatus, feedbackViewedTime, responseString, responseFeedbackID, respondedTime, respondedBy, lastOne);
				
			}else{
				feedbackUIUpdater.setUILoading(!lastOne);
			}
		} catch(Exception e){
			Log.e(TAG, "Exception while processing JSON Object :: "+e.getMessage(), e);
		}
		// Runs after success, a non-zero errorCode and any logged exception alike. With lastOne
		// false this passes true, so the UI stays in its loading state.
		feedbackUIUpdater.setUILoading(!lastOne);
		processingAsyncRequest = false;
	}

	public void setLastOne(boolean last){
		lastOne = last;
	}
	
	public void getFeedbackResponse(String deviceUniqueID, String appUniqueID){
		
		requestType = FBACK_RESPONSE_FETCH;
		
		if(fetchedFeedbackInfo != null){
			String feedbackID = ""+fetchedFeedbackInfo.getFeedbackID();
			String feedbackData = getFeedbackData();
			
			BlowfishEncryption bfishEncrypt = new BlowfishEncryption();
			String encryptedFeedbackData = bfishEncrypt.encrypt(feedbackData, secretKeyForEncrypt);
			
			String requestUrl = ApertainUtil.READ_RESPONSE_URL;
			Map<String, String> params = new HashMap<String, String>();
			params.put("requestURL", requestUrl);
			params.put("deviceUniqueID", deviceUniqueID);
			params.put("appUniqueID", appUniqueID);
			params.put("feedbackData", encryptedFeedbackData);
			params.put("feedbackID", feedbackID);
			
			FeedbackFetchHandler jsonFetchHandler = new FeedbackFetchHandler(this);
			
			jsonFetcher = new JSONAsyncFetcher(jsonFetchHandler);
			processingAsyncRequest = true;
			jsonFetcher.execute(params);
		}
	}
	
	/**
	 * Call when the object is no longer needed; it may block the calling thread for about a second
	 * before returning.
	 */
	public void destroy(){
		
		// Wait about a second for a pending request, then cancel it
		int count = 0;
		boolean cancelled = false;
		while(processingAsyncRequest){
			count++;
			
			try{ 
				Thread.sleep(10);
			}catch(Exception e){}
			
			// With a 10 ms sleep per pass, this triggers on the 101st pass, roughly one second in.
			// The fetcher is then cancelled and the loop left even if the request is still
			// pending.
			if(count>100){
				if(jsonFetcher != null && !cancelled){
					jsonFetcher.cancel(true);
					cancelled = true;
				}
				break;
			}
		}
		
		// Dropping these references means a later processResponse would use the null
		// fetchedFeedbackInfo and null feedbackUIUpdater.
		fetchedFeedbackInfo = null;
		feedbackUIUpdater = null;
	}
}

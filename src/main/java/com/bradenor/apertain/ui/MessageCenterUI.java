/*
 * Runs the feedback and response message center in a full-screen PopupWindow over the host
 * activity. initialize must be called first: it stores the activity, finds the content view that
 * anchors the popup and sets a fallback app name. showMessageCenterUI pauses a ResumableActivity
 * host, shows the popup and hands its content to InAppSupportChatterView; the back key or a tap on
 * the base layout clears the fetched list and dismisses the popup, which resumes the host.
 * refreshResponses and uploadFeedbacksIfAny read pending feedback IDs from ApertainDB and start
 * one ApertainMessageUtil per ID, keeping each in a list. updateFeedbackResponseUI writes a
 * fetched response to the database and, when an adapter is set, to the list, while
 * updateFeedbackDeliveredUI updates only the list.
 */
package com.bradenor.apertain.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bradenor.apertain.Apertain;
import com.bradenor.apertain.R;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.db.FeedbackInfo;
import com.bradenor.apertain.ui.messages.ApertainMessageUtil;
import com.bradenor.apertain.ui.messages.DiscussArrayAdapter;
import com.bradenor.apertain.ui.messages.FeedbackUIUpdater;
import com.bradenor.apertain.ui.messages.FetchUIProcessor;
import com.bradenor.apertain.ui.messages.OneComment;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.DroidDeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterUI implements  FeedbackUIUpdater,FetchUIProcessor
{

	private String appName="";
	static final private String TAG="ApertainMessageCenterUI";
	private Activity activity=null;
	private Context context=null;
	private ViewGroup popupView=null;
	private View messageCenterPopupView=null;
	private PopupWindow messageCenterPopupWindow=null;
	/**
	 * This is the ID of the oldest feedback shown so far. It is -1 until refreshPreviousFeedbacks
	 * loads a page, and it is passed to getPreviousFeedbacks, with a page size of 4, as the paging
	 * point.
	 */
	private int firstFeedbackIDLoaded=-1;
	/**
	 * This flag is set while a fetch or a page load runs. It is cleared by the callback flagged
	 * lastOne, at the end of a page load, or by refreshResponses when nothing is pending.
	 */
	private boolean isUILoading=false;
	private List<FeedbackInfo> fetchedFeedbacks=null;

	private DiscussArrayAdapter feedbackMessageListViewAdapter=null;
	/**
	 * Keeps a reference to every ApertainMessageUtil started for fetches and uploads. The list is
	 * cleared only in destroyUIObjects.
	 */
	private List<ApertainMessageUtil> apertainMessageProcessors=null;
	private List<Integer> messageCenterTitleList=null;
	private ResumableActivity resumableActivity=null;
	private View headerView=null;
	private View greetingView=null;
	private View viewToShowInHeader=null;
	private ListView messageCenterlistView=null;

	public void initialize(Activity activity)
	{
		this.activity=activity;
		this.context=activity;

		// Only a host that implements ResumableActivity is paused and resumed around the popup;
		// any other activity keeps running.
		if(activity instanceof ResumableActivity)
		{
			resumableActivity=(ResumableActivity)activity;
		}

		// The popup is anchored to the window's content view (android.R.id.content).
		popupView=(ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);

		appName=ApertainUtil.GetAppName(context);

		// A null or empty app name is replaced by a fixed tagline.
		if(appName==null||appName.length()<=0)
		{
			appName="Apertain, making your App xp Smooth";
		}	
	}

	public void showMessageCenterUI()
	{
		// This shared flag is set before the popup shows. It is cleared on dismissal or when
		// showing fails.
		Apertain.isInAppSupportPopupShowing=true;

		// The host is paused while the popup is up. The dismiss listener below resumes it.
		if(resumableActivity!=null)
		{
			resumableActivity.pauseActivity();
		}
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 

		// Each call inflates a new content view in a new PopupWindow, so no list header is left
		// from an earlier opening.
		messageCenterPopupView =inflater.inflate(R.layout.apertain_message_center_popup, null,false);

		messageCenterPopupWindow=new PopupWindow(messageCenterPopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);

		messageCenterPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		try 
		{
			// On a failure no popup shows and the dismiss listener never runs, so the flag is
			// cleared and the host resumed here.
			messageCenterPopupWindow.showAtLocation(popupView,Gravity.CENTER,0,0);
		} catch (Exception e) {
			Log.e(TAG,"Exception while showing A(P)ertain in-app support view:: "+e.getMessage(),e);
			Apertain.isInAppSupportPopupShowing=false;
			if(resumableActivity!=null)
			{
				resumableActivity.resumeActivity();
			}
		}

		// The content view is made focusable so its key listener gets the back key. The window
		// itself was created focusable, through the last constructor argument.
		View popupContentView=messageCenterPopupWindow.getContentView();
		popupContentView.setFocusable(true);
		popupContentView.setFocusableInTouchMode(true);
		popupContentView.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) 
			{
				// Back clears and drops the fetched list, then dismisses the popup. Returning true
				// consumes the key, so the host activity does not also handle back.
				if(keyCode == KeyEvent.KEYCODE_BACK &&messageCenterPopupWindow!=null&&messageCenterPopupWindow.isShowing())
				{
					if(fetchedFeedbacks!=null)
					{
						fetchedFeedbacks.clear();
						fetchedFeedbacks=null;
					}
					messageCenterPopupWindow.dismiss();	
					return true;
				}
				return false;
			}     
		});

		messageCenterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() 
		{			
			@Override
			public void onDismiss() 
			{				
				Apertain.isInAppSupportPopupShowing=false;
				// The popup consumes the back key itself and dismisses, so the host is resumed here.
				if(resumableActivity!=null)
				{
					resumableActivity.resumeActivity();
				}
			}
		});

		RelativeLayout baseRelative=(RelativeLayout)messageCenterPopupView.findViewById(R.id.apertain_message_base_relative);

		// A tap on the base layout dismisses the popup in the same way as the back key.
		baseRelative.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{


				if(messageCenterPopupWindow!=null&&messageCenterPopupWindow.isShowing())
				{
					if(fetchedFeedbacks!=null)
					{
						fetchedFeedbacks.clear();
						fetchedFeedbacks=null;
					}

					messageCenterPopupWindow.dismiss();	
				}


			}
		});

		// The chatter view builds the support UI inside the newly inflated popup content.
		InAppSupportChatterView  supportChatterView=new InAppSupportChatterView(messageCenterPopupView, activity);

		supportChatterView.showInAppSupportUI(); 

	}



	@Override
	public void refreshResponses()
	{


		// When offline, the method returns at once and leaves the loading flag unchanged.
		if(!ApertainUtil.isOnline(context))
		{
			return;
		}
		ApertainDB apertainDB=new ApertainDB(context);
		List<Integer> toBeFetchedFeedbackIDs=apertainDB.getToBeFetchedFeedbackIDs();
		// The database is closed before any request starts; processFetchResponsesForFeedback opens
		// its own instance.
		apertainDB.close();

		// With pending IDs, the loading flag stays set until the callback flagged lastOne arrives.
		// With none, it is cleared right away.
		if(toBeFetchedFeedbackIDs.size()>0)
		{
			setUILoading(true);

			processFetchResponsesForFeedback(toBeFetchedFeedbackIDs);	
		}
		else
		{
			setUILoading(false);

		}
	}

	@Override
	public void refreshPreviousFeedbacks()
	{
		setUILoading(true);

		ApertainDB apertainDB=new ApertainDB(context);
		List<FeedbackInfo> previousFeedbacks=null;

		// Asks for a page of 4 keyed on firstFeedbackIDLoaded. It also reads the first stored
		// feedback ID, which is compared later to detect that paging has reached the start.
		previousFeedbacks=apertainDB.getPreviousFeedbacks(firstFeedbackIDLoaded, 4);	

		int firstFeedbackID=apertainDB.getFirstFeedbackID();

		apertainDB.close();


		// An empty page ends loading without touching the list or the header.
		if(previousFeedbacks.size()<=0)
		{
			setUILoading(false);
			return;
		}

		for(int i=0;i<previousFeedbacks.size();i++)
		{
			FeedbackInfo fbInfo=previousFeedbacks.get(i);			

			String responseMessage=fbInfo.getResponseMessage();	

			int fetchedFeedbackID=fbInfo.getFeedbackID();

			boolean isResponseAvailable=false;

			// A response counts as available only when it is non-null and non-empty; an empty
			// string gives false.
			if(responseMessage!=null)
			{
				isResponseAvailable=responseMessage.length()>0;
			}


			// The feedback and its response go in as separate entries. A failed insert is logged
			// and the loop goes on with the next item.
			OneComment feedbackData=new OneComment(false,fbInfo.getFeedbackMessage(),fetchedFeedbackID,false,isResponseAvailable,fbInfo.getFeedbackPostedTime(),fbInfo.getFeedbackDeliveredTime(),fbInfo.getFeedbackViewedTime(),"",0);

			try 
			{
				feedbackMessageListViewAdapter.insertFeedback(feedbackData);
			} 
			catch (Exception ee) 
			{
				Log.e(TAG,"Exception while inserting response data from UI :: "+ee.getMessage(),ee);
			}

			if(isResponseAvailable)
			{
				OneComment responseData=new OneComment(true,responseMessage,fetchedFeedbackID,false,false,fbInfo.getResponseReceivedTime(),0L,0L,fbInfo.getRespondedBy(),0);

				try 
				{
					feedbackMessageListViewAdapter.insertResponse(responseData);
				} 
				catch (Exception ee) 
				{
					Log.e(TAG,"Exception while inserting response data from UI :: "+ee.getMessage(),ee);
				}

				// Showing an available response marks it as viewed in the database, using a new
				// connection for each response.
				ApertainDB apertainDb=new ApertainDB(context);

				apertainDb.updateResponseViewedStatus(fetchedFeedbackID);

				apertainDb.close();


			}
			// The last item of the page becomes the paging point for the next call.
			if(i==previousFeedbacks.size()-1)
			{
				firstFeedbackIDLoaded=fbInfo.getFeedbackID();
			}

		}

		previousFeedbacks.clear();

		// Once the page reaches the first stored feedback, the list header is swapped for the
		// greeting view, since no older feedback remains.
		if(firstFeedbackIDLoaded==firstFeedbackID)
		{
			messageCenterlistView.removeHeaderView(headerView);
			viewToShowInHeader=greetingView;
			messageCenterlistView.addHeaderView(viewToShowInHeader);
		}

		// After a page load the list scrolls back to the top.
		ListView listView = (ListView)messageCenterPopupView.findViewById(R.id.apertain_message_center_listview);		
		listView.smoothScrollToPosition(0);
		setUILoading(false);
		
	}
	public void removeMoreButton()
	{

	}

	@Override
	public void setUILoading(boolean flag) 
	{

		isUILoading=flag;

	}

	@Override
	public boolean isUILoading() 
	{

		return isUILoading;
	}


	/**
	 * Starts one request per pending ID, with this object receiving the results. With IDs [7, 9],
	 * two ApertainMessageUtil objects are started and only the one for 9 is flagged as last. The
	 * device and app IDs are read again on each pass.
	 */
	private void processFetchResponsesForFeedback(List<Integer>toBeFetchedFeedbackIDs)
	{
		if(!ApertainUtil.isOnline(context))
		{
			return;
		}		
		final ApertainDB apertainDB=new ApertainDB(context);
		int toBeFetchedFeedbackID=-1;
		for(int i=0;i<toBeFetchedFeedbackIDs.size();i++)
		{
			toBeFetchedFeedbackID=toBeFetchedFeedbackIDs.get(i);
			FeedbackInfo toBeFetchedFeedbackInfo=apertainDB.getUserFeedBackInfo(toBeFetchedFeedbackID);
			String deviceUniqueID=DroidDeviceUtil.getDeviceUniqueID(context);
			String appUniqueID=DroidDeviceUtil.getAppUniqueID(context);

			ApertainMessageUtil messageUtil=new ApertainMessageUtil(toBeFetchedFeedbackInfo);
			messageUtil.addResponseFetchedCallback(this);
			messageUtil.getFeedbackResponse(deviceUniqueID,appUniqueID);	
			if(i==toBeFetchedFeedbackIDs.size()-1)
			{
				messageUtil.setLastOne(true);
			}

			if(apertainMessageProcessors==null)
			{
				apertainMessageProcessors=new ArrayList<ApertainMessageUtil>();
			}
			apertainMessageProcessors.add(messageUtil);
		}
		apertainDB.close();
	}


	@Override
	public void uploadFeedbacksIfAny()
	{
		// When offline, a toast asks the user to connect and nothing is uploaded.
		if(!ApertainUtil.isOnline(context))
		{

			Toast.makeText(context, R.string.apertain_connect_to_internet_to_post_fb,Toast.LENGTH_LONG).show();
			return;
		}

		final ApertainDB apertainDB=new ApertainDB(context);

		// One upload starts for each undelivered feedback ID; an empty list starts none.
		List<Integer>listOfFeedbacksToBeUploaded=apertainDB.getUnDeliveredFeedbackIDs();
		int feedbackID=-1;
		for(int i=0;i<listOfFeedbacksToBeUploaded.size();i++)
		{
			feedbackID=listOfFeedbacksToBeUploaded.get(i);
			FeedbackInfo feedbackInfo=apertainDB.getUserFeedBackInfo(feedbackID);		

			ApertainMessageUtil messageUtil=new ApertainMessageUtil(feedbackInfo);
			String deviceUniqueID=DroidDeviceUtil.getDeviceUniqueID(context);
			String appUniqueID=DroidDeviceUtil.getAppUniqueID(context);
			messageUtil.uploadFeedbackToServer(deviceUniqueID,appUniqueID);	

			if(apertainMessageProcessors==null)
			{
				apertainMessageProcessors=new ArrayList<ApertainMessageUtil>();
			}
			apertainMessageProcessors.add(messageUtil);
		}
		apertainDB.close();		

	}

	/**
	 * Handles a fetched response in this order: the database row, then the list entry's viewed
	 * state, then a new response entry when the text is non-empty. Each step logs its own
	 * exception, so the later steps still run.
	 */
	@Override
	public void updateFeedbackResponseUI(int feedbackViewedStatus,long feedbackViewedTime,String responseMessage,int fetchedFeedbackID,long respondedTime,String respondedBy,boolean lastOne) 
	{

		ApertainDB db=new ApertainDB(context);
		try 
		{
			db.updateUserFeedback(feedbackViewedStatus,feedbackViewedTime,responseMessage,fetchedFeedbackID,respondedTime,respondedBy);
		} 
		catch (Exception ee) 
		{
			Log.e(TAG,"Exception while updating feedback in db :: "+ee.getMessage(),ee);
		}

		db.close();

		if(feedbackMessageListViewAdapter!=null)
		{		

			// An empty response text updates the feedback's viewed status without adding a
			// response entry.
			boolean isResponseAvailable=responseMessage.length()>0;					

			try 
			{					
				feedbackMessageListViewAdapter.updateFeedback(fetchedFeedbackID,feedbackViewedStatus,feedbackViewedTime);

			} 
			catch (Exception ee) 
			{

				Log.e(TAG,"Exception while updating feedback data to UI :: "+ee.getMessage(),ee);
			}
			
				if(isResponseAvailable)
				{
					OneComment responseData=new OneComment(true,responseMessage,fetchedFeedbackID,false,false,respondedTime,0L,0L,respondedBy,0);	

					try 
					{					
						feedbackMessageListViewAdapter.insertResponse(responseData);
					} 
					catch (Exception ee) 
					{

						Log.e(TAG,"Exception while inserting response data from UI :: "+ee.getMessage(),ee);
					}
				}

		}
		// On the last fetch, scrolls to the newest entry when a list is shown and clears the
		// loading flag. For example, 5 items scroll to position 4.
		if(lastOne)
		{
			if(feedbackMessageListViewAdapter!=null)
			{
				ListView listView = (ListView)messageCenterPopupView.findViewById(R.id.apertain_message_center_listview);		
				listView.smoothScrollToPosition(feedbackMessageListViewAdapter.getCount()-1);
			}
			isUILoading=false;
		}
	}
	/**
	 * Handles a finished upload by changing only the list entry's delivered time; nothing is
	 * written to the database here.
	 */
	@Override
	public void updateFeedbackDeliveredUI(int feedbackID,long feedbackDeliveredTime)
	{				

		if(feedbackMessageListViewAdapter!=null)
		{	
			try 
			{					
				feedbackMessageListViewAdapter.updateFeedbackDelivered(feedbackID,feedbackDeliveredTime);

			} 
			catch (Exception ee) 
			{
				Log.e(TAG,"Exception while updating feedback data to UI :: "+ee.getMessage(),ee);
			}
		}

	}

	/**
	 * Drops the references to the activity, views, popup, adapter, processors and title list, and
	 * clears the collections it owns.
	 */
	public void destroyUIObjects()
	{
		activity=null;
		context=null;
		popupView=null;
		messageCenterPopupView=null;
		messageCenterPopupWindow=null;

		if(fetchedFeedbacks!=null)
		{
			fetchedFeedbacks.clear();
			fetchedFeedbacks=null;
		}

		if(feedbackMessageListViewAdapter!=null)
		{

			feedbackMessageListViewAdapter.clear();
			feedbackMessageListViewAdapter.destroy();
			feedbackMessageListViewAdapter=null;
		}

		if(apertainMessageProcessors!=null)
		{
			apertainMessageProcessors.clear();
			apertainMessageProcessors=null;
		}

		if(messageCenterTitleList!=null)
		{
			messageCenterTitleList.clear();
			messageCenterTitleList=null;
		}

		if(resumableActivity!=null)
		{
			resumableActivity=null;
		}
		if(headerView!=null)
		{
			messageCenterlistView.removeHeaderView(headerView);


		}



	}



}

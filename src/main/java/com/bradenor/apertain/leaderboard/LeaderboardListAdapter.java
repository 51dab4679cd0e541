/*
 * Feeds LeaderboardInfo rows into a ListView, one row per entry showing rank, name, city and
 * score. add records each entry both in this class's own list, which getCount reports, and in the
 * ArrayAdapter's store, which getItem reads. The two must therefore stay the same length. getView
 * reuses a recycled row when it gets one and sizes the rank column from the screen width on every
 * call.
 */
package com.bradenor.apertain.leaderboard;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradenor.apertain.R;
import com.bradenor.apertain.util.ApertainUtil;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardListAdapter extends ArrayAdapter<LeaderboardInfo> {

	private Context context=null;
	/**
	 * Mirrors the superclass items; only add writes to it.
	 */
	private List<LeaderboardInfo> leaderboardList=new ArrayList<LeaderboardInfo>();

	public LeaderboardListAdapter(Context context, int resourceID) {
		super(context, resourceID);
		this.context=context;
	}

	@Override
	public void add(LeaderboardInfo leaderboardInfo) {
		this.leaderboardList.add(leaderboardInfo);
		super.add(leaderboardInfo);
	}

	@Override
	public int getCount()
	{
		int toRet=leaderboardList.size();
		return toRet;	
	}
	
	/**
	 * The row width is 80% of the display, and the rank column gets 10% of that: a 1080 px display
	 * gives 864, then 86 px.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View toRet=convertView;
		WindowManager windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display=windowManager.getDefaultDisplay();
		int dispWidth=ApertainUtil.GetDisplayWidth(display);
		
		int MAX_WIDTH_PERCENTAGE=80;
		int widthAlreadySet=(dispWidth*MAX_WIDTH_PERCENTAGE/100);

		LeaderboardInfo leaderboardInfo=getItem(position);

		// Inflates a row only when none is recycled; a recycled row is rebound by the setText
		// calls below.
		if(toRet==null) {
			LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			toRet=inflater.inflate(R.layout.leaderboard_list_view_item,parent, false);
		}
		
		TextView lbRank=(TextView)toRet.findViewById(R.id.lb_rank);
		RelativeLayout.LayoutParams lbRankLayoutParams=(RelativeLayout.LayoutParams)lbRank.getLayoutParams();
		int lbRankTextWidth=(widthAlreadySet*10/100);
		lbRankLayoutParams.width=lbRankTextWidth;
		TextView lbName=(TextView)toRet.findViewById(R.id.lb_name);
		TextView lbArea=(TextView)toRet.findViewById(R.id.lb_area);
		TextView lbScore=(TextView)toRet.findViewById(R.id.lb_score);
		
		lbRank.setText(String.valueOf(leaderboardInfo.getLeaderboardRank()));
		lbName.setText(leaderboardInfo.getUserName());
		lbArea.setText(leaderboardInfo.getLocationCity());
		lbScore.setText(leaderboardInfo.getHighScore()+"");
		
		return toRet;
	}
	
	/**
	 * Empties the superclass store.
	 */
	public void destroy()
	{
		super.clear();
	}
}

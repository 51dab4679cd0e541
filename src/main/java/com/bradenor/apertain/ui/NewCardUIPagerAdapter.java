/*
 * Supplies the pages of a ViewPager as CardUIFragment instances, one per card, built from either
 * string arrays or resource-id arrays depending on which constructor ran. getCount reports the
 * card count given at construction. instantiateItem records each attached page twice, as its
 * fragment tag and as the fragment itself, both keyed by position. getFragment looks a page up
 * again through the fragment manager by tag, while getRegisteredFragment reads the sparse array,
 * which destroyItem empties so it holds only pages currently attached.
 */
package com.bradenor.apertain.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.HashMap;

public class NewCardUIPagerAdapter extends FragmentPagerAdapter {  
	
	/**
	 * Fragments of the pages now attached, keyed by position; filled in instantiateItem and
	 * cleared in destroyItem.
	 */
	private SparseArray<Fragment> registeredFragments = new SparseArray(); 
	/**
	 * Tag of each page's fragment by position; destroyItem leaves these entries, so getFragment
	 * can still ask the fragment manager for a detached page.
	 */
	private HashMap<Integer, String> mFragmentTags        = null;
	private FragmentManager          mFragmentManager     = null;
	private int                      noOfCards            = 0;
	private String                   TAG                  = "NewCardUIPagerAdapter";
	private Activity                 activity             = null;
	/**
	 * Each constructor fills only one of the two array sets and leaves the other empty, and
	 * getItem picks the set by checking the lengths of the resource-id arrays.
	 */
	private int[]                    bgImages             = new int[0];
	private String[]                 bgColors             = new String[0];
	private String[]                 titleText            = new String[0];
	private String[]                 descText             = new String[0];
	private int[]                    bgColorsRes          = new int[0];
	private int[]                    titleTextRes         = new int[0];
	private int[]                    descTextRes          = new int[0];
	
	public NewCardUIPagerAdapter(FragmentManager fm, Activity activity ,int noOfCards, int[] bgImages, String[] bgColors, String[] titleText, String[] descText ) {
		super(fm);
		this.noOfCards = noOfCards;
		mFragmentManager = fm;
		mFragmentTags    = new HashMap<Integer, String>();
		this.activity = activity;
		this.bgImages = bgImages;
		this.bgColors = bgColors;
		this.titleText = titleText;
		this.descText = descText;
	}
	
	/**
	 * If all three resource-id arrays passed here are empty, getItem takes the string path and
	 * hands on the string arrays, which stay empty. None of the arrays may be null, because
	 * getItem reads their lengths.
	 */
	public NewCardUIPagerAdapter(FragmentManager fm, Activity activity ,int noOfCards, int[] bgImages, int[] bgColors, int[] titleText, int[] descText ) {
		super(fm);
		this.noOfCards = noOfCards;
		mFragmentManager = fm;
		mFragmentTags    = new HashMap<Integer, String>();
		this.activity = activity;
		this.bgImages = bgImages;
		this.bgColorsRes = bgColors;
		this.titleTextRes = titleText;
		this.descTextRes = descText;
		
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// FragmentPagerAdapter calls this only when no fragment is already tagged for the
		// position, so a page is built once per fragment manager. Built with string arrays, the
		// adapter keeps its resource-id arrays empty and hands the strings on.
		if (bgColorsRes.length == 0 && titleTextRes.length == 0 && descTextRes.length == 0)
			fragment = new CardUIFragment(activity,position, bgImages, bgColors, titleText, descText);
		else
			fragment = new CardUIFragment(activity,position, bgImages, bgColorsRes, titleTextRes, descTextRes);
		return fragment;
	}
	
	@Override
	public int getCount() {
		return noOfCards;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass either finds the fragment already tagged for this position or calls
		// getItem, so recording here covers both new pages and pages the fragment manager
		// restored.
		Object obj = super.instantiateItem(container, position);
		if (obj instanceof Fragment) {
			// record the fragment tag here.
			Fragment f = (Fragment) obj;
			String tag = f.getTag();
			mFragmentTags.put(position, tag);
			registeredFragments.put(position, f);
		}
		return obj;
	}
	
	/**
	 * Returns null for a position that was never instantiated; otherwise the fragment manager may
	 * still return null if it no longer holds that tag.
	 */
	public Fragment getFragment(int position) {
		String tag = mFragmentTags.get(position);
		if (tag == null)
			return null;
		return mFragmentManager.findFragmentByTag(tag);
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the page from the attached set before the superclass detaches it.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    } 
	
	/**
	 * Null when the page at this position is not attached.
	 */
	public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
	
	

}

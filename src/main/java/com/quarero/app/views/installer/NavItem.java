/*
 * Holds a navigation entry's title, icon id and enabled flag. When a constructor leaves them out,
 * the flag defaults to true and the icon to 0.
 */
package com.quarero.app.views.installer;

public class NavItem {
	String mTitle;
	int mIcon;
	Boolean mEnabled = true;
	
	public NavItem(String title)
	{
		mTitle = title;
		mEnabled = true;
	}
	
	
	public NavItem(String title, Boolean enabled)
	{
		mTitle = title;
		mEnabled = enabled;
	}
	
	public NavItem(String title, int icon, Boolean enabled)
	{
		mTitle = title;
		mIcon = icon;
		mEnabled = enabled;
	}
	
	public String Title(){
		return mTitle;
	}
	
	public int Icon(){
		return mIcon;
	}
	
	public Boolean IsEnabled(){
		return mEnabled;
	}
}

/*
 * Callbacks the host side offers: attribution, opening URLs, orientation, social, system and
 * session maps, Player creation for a URL, a reward confirmation, a tweet check, and ready and
 * close signals.
 */
package com.pelmevex.android.service.mdos.local;

import java.util.HashMap;
import java.util.Map;

public interface AndroidDelegate {
	public boolean attribution(HashMap<String, String> properties);
	public void openURL(String url);
	public int getOrientation();
	
	public Map<String, String> getSocialVars();
	
	public Player _newPlayer(String url);
	public void rewardConfirmation();
	
	public boolean twitterCanTweet();
	
	public Map<String, String> getSystemInfo();
	public Map<String, String> getSession();
	
	public void ready();
	public void close();
}

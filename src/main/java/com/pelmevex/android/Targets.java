/*
 * Holds string keys for ad options and display texts; interface fields are implicitly public
 * static final, so the explicit final modifiers change nothing.
 */
package com.pelmevex.android;

public interface Targets {
	  final String FACEBOOK_APP_ID = "facebookAppId";
	  final String RESCUE_TITLE = "rescueTitle";
	  /**
	   * Same literal key that PelmeVex.initAdController puts the zone under in the init-ad bundle.
	   */
	  final String AD_UNIT = "adunit";
	  
	  final String GAME_NAME = "gameName";
	  
	  final String SHOW_CONFIRMATION = "showConfirmation";
	  
	  final String MB_BUTTON = "useMBbutton";
	  
	  final String TITLE = "title";
	  
	  final String CONFIRM_TEXT = "confirmText";
	  
	  final String OPTIN_BUTTON_TEXT = "optinbuttonText";
	  
	  final String RESCUE_TEXT = "rescueText";
	  
	  final String LOADING_TEXT = "loadingText";
	  
	  final String ENTICE_TEXT = "enticeText";
	  
	  final String REWARD_TEXT = "rewardText";
	  
	  final String REWARD_ITEM = "rewardIcon";
	  
	  final String ACHIEVEMENT_TEXT = "achievementText";
	 
	  
}

package com.lantano.gcmunityplugin;

public class Constants {
	
	//Identifies your project.
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	//Use any number to identify de notification
	public static final int NOTIFICATION_GCM_ID = 220119820;
	
	//Is displayed in the notification bar.
	public static final String NOTIFICATION_GCM_TITLE = "Will The Fish";
	
}

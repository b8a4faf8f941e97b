/*
 * Recording backend for MyVoiceManager, which gives it its handler and reads back volume and text.
 */
package com.belsavio.utils;

import android.app.Activity;
import android.os.Handler;

public interface MyVoiceInterface
{
	public void init(Activity activity,Handler handler);
	public void startVoice(String audioID);
	public void cancelVoice();
	public void finishVoice();	
	public int getVolume();
	public int getMaxVolume();
	public String getTextResult();
}

/*
 * Message.what codes that the voice recorders and the gain pass post to MyVoiceManager's handler.
 */
package com.belsavio.utils;

public class MyVoiceDefine {
	public final static int EVENT_PLAY_OVER					=   256;
	public final static int EVENT_AMR_OVER					=	257;
	public final static int EVENT_VOICE_ERROR				= 	258;
	public final static int EVENT_VOICE_SHORT				= 	259;
	public final static int EVENT_VOICE_VOLUME				= 	260;
	public final static int EVENT_GAIN_OVER					= 	261;
	public final static int EVENT_GAIN_START				= 	262;
}

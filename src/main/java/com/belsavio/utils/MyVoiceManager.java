/*
 * Records a voice clip through a backend, amplifies and converts it, reports each step to Unity's
 * GameApp object, and plays clips back. init picks the backend, MyVoiceSystemImp or
 * MyVoiceXunfeiImp, from mSystemRecorder, so that flag must be set before init. One handler
 * carries the whole chain: the recorder writes tempvoice.pcm and posts EVENT_GAIN_START.
 * startGainFile then writes the amplified tempgainvoice.pcm. EVENT_GAIN_OVER runs MyAmrPcmThread
 * from that file, and EVENT_AMR_OVER reports the audio ID with the backend's text. Playback uses
 * one MediaPlayer, driven only from the handler thread.
 */
package com.belsavio.utils;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.GainProcessor;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.UniversalAudioInputStream;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MyVoiceManager 
{
	public static boolean mSystemRecorder = false;
	
	public Handler mHandler;
	public String mDataPath;
	public Activity mActivity;
	public MyVoiceInterface mVoiceImp;

	private AudioDispatcher dispatcher;
	private GainProcessor gain; 
	private Thread gainThread;
	private MyPCMWriter pcmwriter;
	
	private String mAudioID;
	private String mPlayID;
	private String mAudioResult;
	private MediaPlayer mPlayer = null;
	private Thread mAmrThread = null;

	private float mPlayVolume = 1.0f;
	private float mVoiceGain = 1.0f;
		
	// Singleton
	private static MyVoiceManager instance = new MyVoiceManager();
	private MyVoiceManager()
	{	
	}
	public static MyVoiceManager getInstance() {
		return instance;
	}

	public void init(Activity activity, String dataPath)
	{
		mActivity = activity;
		mDataPath = dataPath;
		
		// Built without a Looper argument, so it binds to the calling thread's Looper: init must
		// run on a thread that has one, and every message and posted player task runs there.
		mHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
            	if(msg.what == MyVoiceDefine.EVENT_AMR_OVER)
            	{
            		Log.d(Common.TAG, "input voice over");
            		// Unity gets semicolon-separated fields: event kind, audio ID, then text; the
            		// error kinds leave the last two empty.
            		UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onVoiceEvent;0;" + mAudioID + ";" + mVoiceImp.getTextResult());
            	}
            	else if(msg.what == MyVoiceDefine.EVENT_VOICE_ERROR)
            	{
            		Log.d(Common.TAG, "input voice error 2");
            		UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onVoiceEvent;2;;");
            	}
            	else if(msg.what == MyVoiceDefine.EVENT_VOICE_SHORT)
            	{
            		Log.d(Common.TAG, "input voice error 1");
            		UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onVoiceEvent;3;;");
            	}
            	else if(msg.what == MyVoiceDefine.EVENT_VOICE_VOLUME)
            	{
            		Log.d(Common.TAG, "input voice volume " + mVoiceImp.getVolume() + " max " + mVoiceImp.getMaxVolume() );
            		UnityPlayer.UnitySendMessage("GameApp", "OnMessage", String.format("onVoiceVolume;%d", mVoiceImp.getVolume()));
            	}
            	else if(msg.what == MyVoiceDefine.EVENT_GAIN_OVER)
            	{
            		Log.d(Common.TAG, "input voice amr");
            		String pcmpath = getAudioGainPath();
            		// The audio ID doubles as the path of the converted output file.
            		String amrpath = mAudioID;
            		// A still-running conversion is interrupted and, as it does not stop on that,
            		// waited for before a new one starts on the same files.
            		if(mAmrThread!=null)
            		{
            			mAmrThread.interrupt();
            			try {
            				mAmrThread.join();
            			} catch (InterruptedException e) {
            				e.printStackTrace();
            			}
            			mAmrThread = null;
            		}
            		
            		if(mAmrThread==null)
            		{
	            		mAmrThread = new MyAmrPcmThread(pcmpath, amrpath, mHandler);
		        		mAmrThread.start();
            		}
            	}
            	else if(msg.what == MyVoiceDefine.EVENT_GAIN_START)
            	{
            		String pcmpath = getAudioPCMPath();
            		startGainFile(pcmpath);
            	}
            }
        };
        
        if(mSystemRecorder)
        {
        	mVoiceImp = new MyVoiceSystemImp();
        }
        else
        {
        	mVoiceImp = new MyVoiceXunfeiImp();
        }
        mVoiceImp.init(activity, mHandler);
	}
	
	public String getAudioPCMPath()
	{
		return mDataPath + "tempdata/voice/tempvoice.pcm";
	}
	public String getAudioGainPath()
	{
		return mDataPath + "tempdata/voice/tempgainvoice.pcm";
	}
	public void startVoice(String audioID)
	{
		if(MyPermissionManager.getInstance().hasPermission(Manifest.permission.RECORD_AUDIO))
		{
			mAudioID = audioID;
			// The data path may have had no reset that made the folder (e.g. a new external one).
			new File(getAudioPCMPath()).getParentFile().mkdirs();
			mVoiceImp.startVoice(mAudioID);
		}
		else
		{
			// Without the microphone permission it asks for it and at once reports an error to
			// Unity, so recording must be started again after the grant.
			MyPermissionManager.getInstance().reqPermission(Manifest.permission.RECORD_AUDIO);
			Message answer = Message.obtain(mHandler, MyVoiceDefine.EVENT_VOICE_ERROR);
			mHandler.sendMessage(answer);
		}
	}
	public void cancelVoice()
	{
		mVoiceImp.cancelVoice();
	}
	public void finishVoice()
	{
		mVoiceImp.finishVoice();		
	}
	/**
	 * Runs on the handler thread: the single MediaPlayer is stopped and reset before taking the
	 * new path, and prepare blocks that thread until the file is ready.
	 */
	public void playVoice(String id)
	{
		mPlayID = id;
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				Log.d(Common.TAG, "playVoice " + mPlayID);
				
				String path = mPlayID;
	    		if(mPlayer!=null)
            	{
	    			mPlayer.stop();
	        		mPlayer.reset();
            	}
	    		else
	    		{
	    			mPlayer = new MediaPlayer();
	    		}
	    		
	    		try {
	    			mPlayer.setDataSource(path);
					mPlayer.prepare();
					mPlayer.start();
		    		mPlayer.setVolume(mPlayVolume, mPlayVolume);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void stopPlayVoice()
	{
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				Log.d(Common.TAG, "stopPlayVoice ");
				if(mPlayer!=null)
				{
					mPlayer.stop();
					mPlayer.reset();
				}
			}
		});		
	}
	/**
	 * Only stored; it takes effect when the next playVoice starts.
	 */
	public void setPlayVoiceVolume(float volume)
	{
		mPlayVolume = volume;
	}
	/**
	 * Multiplied into the factor of the next gain pass.
	 */
	public void setVoiceGain(float voiceGain)
	{
		mVoiceGain = voiceGain;
	}
	private void startGainFile(String path)
	{
		// The dispatcher does not stop on interrupt: a pass still running is waited for, so two
		// passes never write the gain file at once.
		if(gainThread!=null)
		{
			gainThread.interrupt();
			try {
				gainThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gainThread = null;
		}
		
		File f = new File(path);
		// A missing recording ends the pass without any message to Unity.
		if(!f.exists())
		{
			return;
		}
		
		try
		{		
			FileInputStream pcmInput = new FileInputStream(f);
		    // Quiet clips are boosted toward a peak of 30 but never cut: a max of 80 gives 30/80 =
		    // 0.375, raised to 1.0, while a max of 20 gives 1.5; either is then multiplied by
		    // mVoiceGain.
		    float max = mVoiceImp.getMaxVolume();
		    float rate = 1.0f;
		    if(max > 0)
		    {
		    	rate = 30.0f/max;
		    }
		    rate = Math.max(rate, 1.0f);
		    
		    float gainFactor = rate * mVoiceGain;
		    gain=new GainProcessor(gainFactor);	   
			// Matches the recorder's output: 8000 Hz, 16-bit, mono, signed, little-endian.
			TarsosDSPAudioFormat config= new TarsosDSPAudioFormat(8000,16,1,true,false);   
			UniversalAudioInputStream audioStream = new UniversalAudioInputStream(pcmInput, config);
			// Processors run in the order added, so the writer sees amplified samples; blocks are
			// 1024 samples, 512 of them overlapping.
			dispatcher=new AudioDispatcher(audioStream, 1024, 512);
			dispatcher.addAudioProcessor(gain);
		 	pcmwriter = new MyPCMWriter(dispatcher.getFormat(), getAudioGainPath(), mHandler);
			dispatcher.addAudioProcessor(pcmwriter);	
			gainThread=new Thread(dispatcher);
			gainThread.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Message answer = Message.obtain(mHandler, MyVoiceDefine.EVENT_VOICE_ERROR);
			mHandler.sendMessage(answer);
		}
	}
}

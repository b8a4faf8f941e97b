/*
 * Records the microphone to MyVoiceManager's PCM path with AudioRecord at 8000 Hz, mono, 16-bit,
 * on a thread of its own. Meanwhile a timer on the manager's handler posts a level from 0 to 30
 * every 200 ms. Start, cancel and finish are posted to that handler, so they run in call order on
 * its thread. Finishing stops the recording. Clips of 800 ms or more then go to the manager's gain
 * pass through EVENT_GAIN_START. Shorter ones are reported to Unity directly.
 */
package com.belsavio.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyVoiceSystemImp implements MyVoiceInterface
{
	public static String TAG = "GameAdventure";
	private static final int RECORDER_SAMPLERATE = 8000;  
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;  
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;  
   
    public Handler mHandler;
    
    private int mVolume;
    /**
     * Loudest level seen, in the same dB units as mNowVolume; starts at 80 and only grows, even
     * across recordings, because startVoice never resets it.
     */
    private int mMaxVolume = 80;
    private String mAudioID;
    private AudioRecord recorder = null;  
    private Thread recordingThread = null;  
    private volatile boolean isRecording = false;
    private long starttime = 0;
          
    int BufferElements2Rec = 1024; // want to play 2048 (2K) since 2 bytes we use only 1024  
    int BytesPerElement = 2; // 2 bytes in 16bit format
    
    /**
     * Written by the recording thread after each read and sampled by the meter timer.
     */
    double mNowVolume = 0f;
	private Runnable mUpdateMicStatusTimer = new Runnable()
	{
		@Override
		public void run()
		{			
			if(isRecording)
			{	
				int decibels = (int)mNowVolume;
				// A zero level sends no message, but the timer still reschedules itself; it stops
				// once isRecording is cleared.
				if(decibels != 0)
				{
					mMaxVolume = Math.max(decibels,mMaxVolume);
					// Scales to 0–30. For example, a level of 40 dB with max 80 gives (40/80)*30 = 15.
					mVolume = (int)((decibels/(float)mMaxVolume)*30);
					mHandler.sendEmptyMessage(MyVoiceDefine.EVENT_VOICE_VOLUME);
				}
				mHandler.postDelayed(mUpdateMicStatusTimer, 200);
			}
		}
	};
    @Override
    public void init(Activity activity,Handler handler)
	{
		mHandler = handler;
	}
	@Override
	public void startVoice(String audioID)
	{
		mVolume = 0;
		mHandler.post(new Runnable() 
		{
			public void run() {
				mVolume = 0;
				mNowVolume = 0f;
				starttime = System.currentTimeMillis();
				startRecording();
	    		mHandler.post(mUpdateMicStatusTimer);
			}
		});
	}
	@Override
	public void cancelVoice() 
	{
		mHandler.post(new Runnable() 
		{
			public void run() {
				stopRecording();
			}
		});
	}
	@Override
	public void finishVoice() {
		mHandler.post(new Runnable() 
		{
			public void run() {
				stopRecording();
				long time = System.currentTimeMillis()-starttime;
				// Clips under 800 ms, timed from the start task, are reported straight to Unity
				// and never reach the gain pass.
				if(time<800)
				{
					UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onVoiceEvent;3;;");
				}
				else
				{
					Message answer = Message.obtain(mHandler, MyVoiceDefine.EVENT_GAIN_START);
					mHandler.sendMessage(answer);
				}
			}
		});
	}
    
    private void startRecording() {  
    	// Buffer size in bytes: 1024 samples × 2 bytes = 2048.
    	recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,  RECORDER_SAMPLERATE, RECORDER_CHANNELS,RECORDER_AUDIO_ENCODING, BufferElements2Rec * BytesPerElement);  
        recorder.startRecording();  
        isRecording = true;  
  
        recordingThread = new Thread(new Runnable() {  
            public void run() {  
                writeAudioDataToFile();  
            }  
        }, "AudioRecorder Thread");  
        recordingThread.start();  
    } 
    
    /**
     * Packs samples low byte first, the little-endian order the gain pass reads: 0x1234 becomes
     * 0x34, 0x12. It also zeroes each sample, and it converts the whole array even when the last
     * read was shorter.
     */
    private byte [] short2byte(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];
        for (int i = 0; i < shortArrsize; i++) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;

    }
    
    /**
     * Runs on the recording thread; opening without append replaces the previous recording. The
     * loop ends when stopRecording clears isRecording, or on a read or write error, which is
     * reported as a voice error.
     */
    private void writeAudioDataToFile() {  
        String filePath = MyVoiceManager.getInstance().getAudioPCMPath();  
        short sData[] = new short[BufferElements2Rec];  
        FileOutputStream os = null; 
          
        try {  
            os = new FileOutputStream(filePath);    
        } catch (FileNotFoundException e) {  
            e.printStackTrace(); 
            Message answer = Message.obtain(mHandler, MyVoiceDefine.EVENT_VOICE_ERROR);
    		mHandler.sendMessage(answer);
            return;
        }  
  
        while (isRecording) {  
            int len = recorder.read(sData, 0, BufferElements2Rec); 
            if (len < 0) {
                // An error code from the recorder: no samples to write.
                Message answer = Message.obtain(mHandler, MyVoiceDefine.EVENT_VOICE_ERROR);
                mHandler.sendMessage(answer);
                break;
            }
            
            long volume = 0; // sum of the squared samples
  
            for (int i = 0; i < len; i++) 
            {  
                // Each square is at most 32768² = 1,073,741,824, so the int product cannot
                // overflow before it is added to the long.
                volume += sData[i] * sData[i]; 
            }  
            
            // Decibels of the mean squared sample. For example, every sample at 100 gives a mean
            // square of 10000, which is 40 dB. Silence reads 0, not minus infinity.
            mNowVolume = Math.max(0, 10 * Math.log10((double) volume / len)); // 得到音频的分贝值  
           
            try {  
                // Writes only the samples this read returned.
                os.write(short2byte(sData), 0, len * BytesPerElement);  
            } catch (IOException e) {  
                e.printStackTrace(); 
                Message answer = Message.obtain(mHandler, MyVoiceDefine.EVENT_VOICE_ERROR);
        		mHandler.sendMessage(answer);
                break;
            }  
        }  
        
        try 
        {  
            os.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
            Message answer = Message.obtain(mHandler, MyVoiceDefine.EVENT_VOICE_ERROR);
    		mHandler.sendMessage(answer);
        }  
    } 
    
    /**
     * Does nothing when no recorder exists, as after an earlier stop.
     */
    private void stopRecording() {  
        // stops the recording activity  
        if (null != recorder) {  
            // Cleared first so the writer loop and the meter timer stop; the writer's last read
            // and the PCM file's close finish before the recorder is released.
            isRecording = false;  
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder.stop();  
            recorder.release();  
            recorder = null;  
            recordingThread = null;  
        }  
    } 
    
	@Override
	public int getVolume() {
		return mVolume;
	}
	@Override
	public int getMaxVolume() {
		return mMaxVolume;
	}

	@Override
	public String getTextResult() {
		// Fixed text that the manager puts into the success message to Unity.
		return "systemvoice";
	}  
}

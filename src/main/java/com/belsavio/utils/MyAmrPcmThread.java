/*
 * Background thread that, when run, converts the PCM file at pcmPath to AMR at amrPath and reports
 * the outcome to the Handler as a message. The Handler must be non-null whenever the input file
 * exists.
 */
package com.belsavio.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MyAmrPcmThread extends Thread {
    public String pcmPath;
    public String amrPath;
    private Handler mHandler;

    public static String TAG = "GameAdventure";

    public MyAmrPcmThread(String inputPcmPath, String outputAMrPath, Handler handler) {
        mHandler = handler;
        pcmPath = inputPcmPath;
        amrPath = outputAMrPath;
    }

    public void run() {
        transfer();
    }

    private void transfer() {
        File file = new File(pcmPath);
        if (file.exists()) {
            try {
                boolean done = MyAmrEncoder.pcm2Amr(new FileInputStream(file), amrPath);

                // EVENT_AMR_OVER (257) is sent once pcm2Amr has written the file, an error if it
                // failed. A missing input file sends nothing.
                Message msg = Message.obtain(mHandler, done ? MyVoiceDefine.EVENT_AMR_OVER : MyVoiceDefine.EVENT_VOICE_ERROR);
                mHandler.sendMessage(msg);
            } catch (FileNotFoundException e) {
                // If the file vanishes between the exists check and the open, the error is only
                // printed and no message is sent.
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "not find " + pcmPath);
        }
    }
}

/*
 * Wraps a cloud speech recognizer behind MyVoiceInterface so that voice input can be started,
 * finished or cancelled, and its text and volume read back. init must run first, because it
 * creates the recognizer and stores the Handler. Every start, finish and cancel call posts its
 * work to that Handler, so the work runs on the handler's thread. The recognizer listener stores
 * one parsed fragment per result in mIatResults, joins the fragments into mAudioResult on the last
 * result and then signals the handler. Volume changes and start failures also reach the handler as
 * messages, while recognition errors are sent straight to Unity as onVoiceEvent messages.
 */
package com.belsavio.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyVoiceXunfeiImp implements MyVoiceInterface {
    public static String TAG = "GameAdventure";
    private SpeechRecognizer mIat;

    /**
     * Keyed by each result's "sn" value; the LinkedHashMap keeps insertion order, so joining the
     * values on the last result keeps arrival order, and a repeated key overwrites its earlier
     * fragment in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private String mAudioResult;
    private String mAudioID;
    private int mVolume = 0;
    private int mMaxVolume = 0;
    public Handler mHandler;

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != 0) {
                Log.d(TAG, "TSTS SpeechRecognizer init() code = " + code);
            }
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            mVolume = volume;
            // Peak volume since the last start; startVoice resets it to 0 inside its posted task.
            mMaxVolume = Math.max(mVolume, mMaxVolume);
            // mHandler is set by init, so volume callbacks before init would throw here.
            mHandler.sendEmptyMessage(MyVoiceDefine.EVENT_VOICE_VOLUME);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            if (null != recognizerResult) {
                String text = parseIatResult(recognizerResult.getResultString());
                String sn = null;
                try {
                    JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
                    // A missing field gives an empty string, and a parse failure leaves sn null;
                    // either way such fragments share one key, so each overwrites the one before.
                    sn = resultJson.optString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mIatResults.put(sn, text);
                Log.d(TAG, "TSTS recognizer result"+text);

                // Only the final callback publishes text; fragments "a" then "b" under different
                // keys yield "ab".
                if (isLast) {
                    StringBuffer resultBuffer = new StringBuffer();
                    for (String key : mIatResults.keySet()) {
                        resultBuffer.append(mIatResults.get(key));
                    }
                    mAudioResult = resultBuffer.toString();
                    // Posting places the EVENT_GAIN_START send behind tasks already queued on the
                    // handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(MyVoiceDefine.EVENT_GAIN_START);
                        }
                    });
                }
            } else {
                Log.d(TAG, "TSTS recognizer result : null");
                // A null result is not reported to the handler; the text is only cleared.
                mAudioResult = "";
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.d(TAG, "TSTS onError Code : " + speechError.getErrorCode() );
            // These two error codes are reported to Unity as event 3, and any other code as event
            // 2.
            if(speechError.getErrorCode() == 25120 ||  speechError.getErrorCode() == 10118){
                UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onVoiceEvent;3;;");
            }else {
                UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onVoiceEvent;2;;");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @Override
    public void init(Activity activity, Handler handler) {
        //讯飞初始化
        SpeechUtility.createUtility(activity, "appid=YOUR_XUNFEI_APP_ID");
        Setting.setLocationEnable(false);

        mHandler = handler;
        // The guard keeps repeated init calls from creating a second recognizer, though the
        // handler is still replaced each time.
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(activity, mInitListener);
            Log.e(TAG,"TSTS initAudio");
        }
    }

    @Override
    public void startVoice(String audioID) {
        mAudioID = audioID;
        // Cleared before the post so that getTextResult returns an empty string at once, not the
        // previous session's text.
        mAudioResult = "";
        mVolume = 0;
        mIatResults.clear();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMaxVolume = 0;

                String pcmPath = MyVoiceManager.getInstance().getAudioPCMPath();

                // Parameters are reapplied on every start, even when the isListening check then
                // returns early.
                setParam();
                if(mIat.isListening()){
                    //如果正在听，就什么都不做
                    return;
                }
                mIat.setParameter("asr_audio_path", pcmPath);

                int ret = mIat.startListening(mRecognizerListener);
                Log.d(TAG, "TSTS startListening result : " + ret);
                // A non-zero return means listening did not start, so EVENT_VOICE_ERROR is sent
                // because no listener callbacks will follow.
                if(ret != 0){
                    Message msg = Message.obtain(mHandler, MyVoiceDefine.EVENT_VOICE_ERROR);
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void cancelVoice() {
        Log.d(TAG, "TSTS cancelVoice ");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The isListening check makes cancel a no-op when idle.
                if(mIat.isListening()){
                    Log.d(TAG, "TSTS mIat.cancel() ");
                    mIat.cancel();
                }
            }
        });
    }

    @Override
    public void finishVoice() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same idle guard as cancelVoice.
                if(mIat.isListening()){
                    Log.d(TAG, "TSTS mIat.stopListening() ");
                    // Ends listening so that the final onResult with isLast can publish the joined
                    // text.
                    mIat.stopListening();
                }
            }
        });
    }

    public void setParam() {
        //听写的参数设置
        mIat.setParameter("params", null);
        mIat.setParameter("request_audio_focus", "false");

        //设置识别引擎
        mIat.setParameter("engine_type", "cloud");

        //设置返回结果格式
        mIat.setParameter("result_type", "json");
        mIat.setParameter("domain", "iat");

        //普通话
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");

        // Values are in milliseconds: 30 s overall limit, 5 s allowed before speech begins, 1.5 s
        // of silence ends it.
        mIat.setParameter("speech_timeout", "30000");
        mIat.setParameter("vad_bos", "5000");
        mIat.setParameter("vad_eos", "1500");

        //设置标点符号，设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "0");

        //设置是否动态修正结果
        mIat.setParameter("asr_dwa", "0");

        //编码
        mIat.setParameter("text_encoding", "utf-8");
        //采样率
        mIat.setParameter("sample_rate", "8000");
    }

    /**
     * Joins the first candidate "w" of each "cw" list in the "ws" array; two entries whose first
     * candidates are "你" and "好" give "你好". Any parse error is printed, and whatever was appended
     * so far is returned, so bad input yields an empty or partial string.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    public String getTextResult() {
        // Stays empty until the last result of the current session arrives.
        return mAudioResult;
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    @Override
    public int getMaxVolume() {
        return mMaxVolume;
    }


}

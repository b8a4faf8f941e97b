/*
 * Hosts a Unity player in an Android activity and forwards lifecycle, input and game calls to the
 * SDK manager that GetSDKManager supplies. onCreate sets up Common and that manager, then calls
 * RealInitUnity, which builds the player, shows a splash, picks a data path and asks for
 * permissions. A granted request, or AcceptSDKPermissions, runs processUpdate. That method
 * compares a stored version code and a reset marker in the internal files folder, and either
 * reports done at once or starts a thread that empties the data path and rewrites the markers. The
 * game polls mCopyFinished through checkUpdate and sdkInited through isSDKFinished, while
 * subclasses change behaviour by overriding the Get* switches.
 */
package com.belsavio.game;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belsavio.utils.Common;
import com.belsavio.utils.GANotificationManager;
import com.belsavio.utils.MyPermissionListener;
import com.belsavio.utils.MyPermissionManager;
import com.belsavio.utils.MyPictureManager;
import com.belsavio.utils.MyReviewManager;
import com.belsavio.utils.MyVoiceManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class DefaultActivity extends Activity
{
    /**
     * Stays null until RealInitUnity runs; each input and lifecycle override checks it and falls
     * back to plain Activity handling while it is null.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so the init and onCreate calls
     * below find it set.
     */
    public SDKInterface mSDKManager = null;

    /**
     * Static copy of the activity, read by getDataPath, the copy thread in ProgressRun and the
     * runnable that onResume posts.
     */
    private static Activity mContext;
    private static Handler mHandler;

    private static Thread mThreadCopy;
    /**
     * Only the presence of this file matters: resetResCheck never reads its contents, and
     * ProgressRun deletes it after a reset so the wipe is not repeated.
     */
    private static final String RESETRESFILE = "RESETRES.dat";
    /**
     * Holds one 4-byte version code, written by ProgressRun and read by versionCheck.
     */
    private static final String VERSIONFILE = "VERSION.dat";
    /**
     * Volatile because the copy thread writes it and checkUpdate reads it from other threads;
     * nothing here sets it back to false, so once true it stays true for the life of the process.
     */
    public static volatile boolean mCopyFinished = false;
    // SDK InitState
    boolean sdkInited = false;


    // for non-obb decompressed res path
    private String m_strDataPath = "";
    /**
     * Set by AcceptSDKPermissions; when true, RealInitUnity asks for permissions even if a
     * subclass makes GetRequirePermissions return false.
     */
    private boolean m_bAcceptSDKPermissions = false;
    /**
     * Only a grant leads on to processUpdate; after a denial mCopyFinished stays false until
     * AcceptSDKPermissions runs processUpdate directly.
     */
    private MyPermissionListener m_permissionListener = new MyPermissionListener() {

        @Override
        public void onResult(boolean isGrant) {
            if (isGrant) {
                processUpdate();
            }
        }

    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The manager is created here rather than in onCreate so that it can see the base context
        // before the activity is created.
        mSDKManager = GetSDKManager();
        mSDKManager.AttachBaseContext(DefaultActivity.this, newBase);
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.e(Common.TAG, "onCreate start");

        // Called before super.onCreate and well before setContentView, which requesting a window
        // feature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Crash reporting starts before the SDK manager and the player are set up, so failures
        // during their setup can be captured.
        CrashReport.initCrashReport(getApplicationContext());

        // For LockScreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = this;
        // Built on the main thread, so runnables posted through it (enterUnity, the onResume
        // retry) run on the UI thread.
        mHandler = new Handler();

        Common.getInstance().Init(this, mHandler);
        Common.s_isOBBFunction = GetObbFunction();

        // init sdkmanager
        mSDKManager.init(this, mHandler);
        mSDKManager.onCreate(savedInstanceState);

        // With OBB enabled and the file missing, the player is not created here; the next onResume
        // sees mUnityPlayer as null and either retries RealInitUnity or finishes.
        if(GetObbFunction() && !Common.checkObbFile(this)) {
            Common.fetchObb(this, GetGooglePublicKey());
            return;
        }

        RealInitUnity();

        return;
    }

    /**
     * Subclass hook; the default manager's methods mostly just log.
     */
    public SDKInterface GetSDKManager()
    {
        return new SDKDefaultManager();
    }

    /**
     * The list handed to reqRequirePermission by RealInitUnity.
     */
    public String[] GetPermissions() {
        return new String[]
                {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
    }

    /**
     * The order matters: the player must exist before showSplash adds a view to it, and
     * m_strDataPath must be set before the voice and picture managers receive it; getDataPath may
     * also call firstActiveApp on the manager.
     */
    public void RealInitUnity() {
        onTalkingDataEvent("AD_2initUnity");
        // Create player
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        showSplash();

        m_strDataPath = getDataPath();
        // 讯飞语音
        MyVoiceManager.mSystemRecorder = !GetXunfeiFunction();
        MyVoiceManager.getInstance().init(this, m_strDataPath);
        MyPictureManager.getInstance().init(m_strDataPath, this);

        // getIdentifier returns 0 when there is no drawable named ic_notification.
        GANotificationManager.LaunchIcon = getResources().getIdentifier("ic_notification", "drawable", getPackageName());

        //权限申请
        MyPermissionManager.getInstance().init(this);
        // Because GetRequirePermissions returns true by default, the base class always makes this
        // request; processUpdate is reached only through the listener or AcceptSDKPermissions.
        if (GetRequirePermissions() || m_bAcceptSDKPermissions) {
            MyPermissionManager.getInstance().reqRequirePermission(m_permissionListener, GetPermissions());
        }

        if (GetInAppReviewFunction()) {
            MyReviewManager.getInstance().init(this);
        }
    }

    /**
     * Runs once: later calls see sdkInited set and do not reach the manager again.
     */
    public void initSDK() {
        if(!sdkInited)
        {
            Log.e(Common.TAG, "oninitSDK");
            mSDKManager.initSDK();
            sdkInited = true;
        }
    }

    // Check SDK is finished.
    public boolean isSDKFinished() {
        return sdkInited;
    }

    // Check resource update is finished.
    public boolean checkUpdate() {
        return mCopyFinished;
    }

    public int GetSplashBackgroundColor()
    {
        return Color.WHITE;
    }

    private ImageView m_imageView = null;

    /**
     * Decodes safesplash.png from the assets a single time and shows it centred, without scaling,
     * on the splash colour; if the asset is missing or cannot be decoded, no view is added, but
     * the manager's showSplash still runs.
     */
    public void showSplash()
    {
        if(m_imageView == null)
        {
            Bitmap bitmap = null;
            AssetManager am = getResources().getAssets();
            try
            {
                InputStream is = am.open("safesplash.png");
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if(bitmap != null)
            {
                m_imageView = new ImageView(this);
                m_imageView.setImageBitmap(bitmap);
                m_imageView.setBackgroundColor(GetSplashBackgroundColor());
                m_imageView.setScaleType(ImageView.ScaleType.CENTER);
                mUnityPlayer.addView(m_imageView);
            }
        }

        mSDKManager.showSplash();
    }

    /**
     * Removes a view, so it has to run on the UI thread; enterUnity posts it through mHandler so
     * it can be called from any thread.
     */
    public void hideSplash()
    {
        if(m_imageView != null)
        {
            mUnityPlayer.removeView(m_imageView);
            m_imageView = null;
        }
    }

    public boolean GetRequirePermissions()
    {
        return true;
    }

    // Set Permissions Result is Accept
    public void AcceptSDKPermissions(){
        // Runs the update check whatever the permission results were.
        m_bAcceptSDKPermissions = true;
        processUpdate();
    }

    public void enterUnity()
    {
        mHandler.post(new Runnable() {
            public void run()
            {
                hideSplash();
            }
        });
    }

    public boolean isLogin()
    {
        return mSDKManager.isLogin();
    }

    public void login(int loginType)
    {
        mSDKManager.login(loginType);
    }

    public void logout()
    {
        mSDKManager.logout();
    }

    public void changeAccount()
    {
        mSDKManager.changeAccount();
    }

    public String getToken()
    {
        return mSDKManager.getToken();
    }

    public String getUserId_2()
    {
        return mSDKManager.getUserId();
    }

    public int getSubPlatformId()
    {
        return mSDKManager.getSubPlatformId();
    }

    public int getPlatformId()
    {
        return mSDKManager.getPlatformId();
    }


    public void pay(String productId, String name, String desc, String userInfo)
    {
        mSDKManager.pay(productId, name, desc, userInfo);
    }


    /**
     * Goes to Common and to the manager; ProgressRun calls this from its worker thread, so both
     * may receive it off the UI thread.
     */
    public void onTalkingDataEvent(String event)
    {
        Common.getInstance().onTalkingDataEvent(event);
        mSDKManager.onTalkingDataEvent(event);
    }

    /**
     * One-shot flag set by the game and cleared by onKeyDown after each back press.
     */
    private boolean m_DidBackKeyDown = false;
    public void didBackKeyDown(boolean state)
    {
        m_DidBackKeyDown = state;
    }

    public void sdkCommand(int commandId, String commandParam)
    {
        mSDKManager.sdkCommand(commandId, commandParam);
    }
    public String getSDKData(String key, String value)
    {
        return mSDKManager.getSDKData(key, value);
    }

    public void playCG() {
        mSDKManager.playCG();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
            // Tells the GameApp object's OnMessage that memory is low.
            UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onLowMemory");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (mUnityPlayer != null) {
            // The levels are ordered, with RUNNING_CRITICAL (15) below MODERATE (60): level 15
            // triggers lowMemory only, while level 80 sends only the message.
            if (level == Application.TRIM_MEMORY_RUNNING_CRITICAL) {
                mUnityPlayer.lowMemory();
            }
            if (level >= Application.TRIM_MEMORY_MODERATE) {
                UnityPlayer.UnitySendMessage("GameApp", "OnMessage", "onTrimMemory");
            }
        }
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mUnityPlayer != null) {
            return mUnityPlayer.injectEvent(event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(Common.TAG, "onKeyDown: " + keyCode + event);
        if (mUnityPlayer != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Common.getInstance().callUnityEvent(15);

                // A prior didBackKeyDown(true) from the game suppresses the next SDK back handling,
                // whose default exits the app.
                if (!m_DidBackKeyDown) {
                    mSDKManager.onKeyBack();
                }

                // reset state: the game's flag holds for one press
                m_DidBackKeyDown = false;

                // Back is not injected into the player; the game learns of it only through
                // callUnityEvent.
                return false;
            }
            return mUnityPlayer.injectEvent(event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mUnityPlayer != null) {
            return mUnityPlayer.injectEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (mUnityPlayer != null) {
            return mUnityPlayer.injectEvent(event);
        } else {
            return super.onGenericMotionEvent(event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mSDKManager != null)
            mSDKManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mSDKManager != null)
            mSDKManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Common.getInstance().onResume();

        // This branch covers an onCreate that returned early for OBB; the post lets the current
        // lifecycle callback finish before the retry.
        if (mUnityPlayer == null)
        {
            mHandler.post(new Runnable() {
                public void run()
                {
                    if(GetObbFunction() && !Common.checkObbFile(mContext)) {
                        finish();
                    }
                    else {
                        RealInitUnity();
                    }
                }
            });
        } else if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }

        if (mSDKManager != null)
            mSDKManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Common.getInstance().onPause();

        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }

        if (mSDKManager != null)
            mSDKManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Common.getInstance().onStop();

        if (mSDKManager != null)
            mSDKManager.onStop();
    }

    @Override
    protected void onDestroy() {

        // Common and the SDK manager are torn down before the player quits, and super.onDestroy
        // runs last.
        Common.getInstance().onDestroy();

        if (mSDKManager != null)
            mSDKManager.onDestroy();

        if (mUnityPlayer != null)
        {
            mUnityPlayer.removeAllViews();
            mUnityPlayer.quit();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (mSDKManager != null)
            mSDKManager.onNewIntent(intent);

        // Makes later getIntent calls return the newest intent instead of the launch intent.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mSDKManager != null)
            mSDKManager.onActivityResult(requestCode, resultCode, data);

        // Both managers receive every result whatever the request code, after the SDK manager.
        MyPictureManager.getInstance().onActivityResult(requestCode, resultCode, data);
        MyPermissionManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mSDKManager != null)
            mSDKManager.onConfigurationChanged(newConfig);

        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events skip normal dispatch; other keys reach the player through
        // onKeyDown and onKeyUp.
        if (mUnityPlayer != null && event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mSDKManager != null)
            mSDKManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mSDKManager != null)
            mSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns a folder path that ends in a slash, for example externalFilesDir +
     * "/GameAdventure/". External storage is used only when it is mounted and not removable;
     * otherwise the path becomes filesDir + "/GameAdventure/", and this method does not create
     * that folder.
     */
    public String getDataPath() {

        Log.e(Common.TAG, "getDataPath begin");
        // A removable card makes this false, which sends the data to internal storage.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageRemovable();
        Log.e(Common.TAG, "getDataPath after getExternalStorageState() " + sdCardExist);
        if (sdCardExist)
        {
            // getExternalFilesDir would create the folder itself, so only its parent is asked for.
            File externalDir = mContext.getExternalFilesDir(null);
            File externalPath = externalDir != null ? new File(externalDir, "GameAdventure") : null;
            if (externalPath != null)
            {
                // A missing folder is taken as a first activation, which happens again after app
                // data is cleared; if mkdirs fails, firstActiveApp has still run and the code
                // falls through to the internal path.
                if (!externalPath.exists())
                {
                    externalPath.mkdirs();
                    firstActiveApp();       // 第一次安装激活
                }

                if (externalPath.exists())
                {
                    Log.e(Common.TAG, "getDataPath sdCardExist");
                    String dataPath = externalPath.toString() + "/";

                    Log.e(Common.TAG, String.format("getDataPath: external dataPath is %s", dataPath));

                    return dataPath;
                }
            }
        }

        Log.e(Common.TAG, "getDataPath NO sdCardExist");
        String dataPath = mContext.getFilesDir().toString() + "/GameAdventure/";
        Log.e(Common.TAG, String.format("getDataPath: internal dataPath is %s", dataPath));
        return dataPath;
    }

    /**
     * Example: stored code 100 and installed 101 start a reset; equal codes reset only if
     * RESETRES.dat exists. The || stops early, so resetResCheck is skipped when versionCheck is
     * true.
     */
    private void processUpdate() {
        // 判断资源是否需要更新
        if (versionCheck() || resetResCheck()) {
            ProgressRun();
        } else {
            onTalkingDataEvent("AD_3VerCheckFinish");
            mCopyFinished = true;
        }
    }

    // Check version
    private boolean versionCheck()
    {
        Log.e(Common.TAG, "versionCheck");
        File file = new File(this.getFilesDir(), VERSIONFILE);
        // A missing file, as on a fresh install, means an update; on this path
        // mSDKManager.versionCheck is not called.
        if (!file.exists())
            return true;

        // Get old version
        int oldVersionCode = 0;
        int newVersionCode = 0;
        try
        {
            // The file holds one 4-byte big-endian int written by writeInt in ProgressRun, and
            // readInt throws if the file is shorter than that; the file is closed either way.
            try (RandomAccessFile randomFile = new RandomAccessFile(file, "r")) {
                oldVersionCode = randomFile.readInt();
            }
            Log.d(Common.TAG, String.format("Old Version: %d", oldVersionCode));

            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            newVersionCode = packageInfo.versionCode;
            Log.d(Common.TAG, String.format("new Version: %d", newVersionCode));
        }
        catch (Exception e)
        {
            // If the read throws, both codes stay 0; if only getPackageInfo throws, the new code
            // stays 0. In both cases the comparison below gives false and no reset happens.
            e.printStackTrace();
        }

        mSDKManager.versionCheck();

        // A downgrade, with installed 99 against stored 100, also gives false, and VERSION.dat
        // keeps 100.
        if (newVersionCode > oldVersionCode)    // 新版本code大于就会覆盖，相等或者小于就不会。
            return true;
        else
            return false;
    }

    private boolean resetResCheck()
    {
        File file = new File(this.getFilesDir(), RESETRESFILE);
        boolean exist = file.exists();
        Log.e(Common.TAG, "resetResCheck : " + String.valueOf(exist));
        return exist;
    }

    /**
     * The wipe runs first and the markers are updated afterwards, so if the process dies partway
     * through, VERSION.dat still holds the old code and the next launch repeats the reset.
     */
    private void ProgressRun()
    {
        mThreadCopy = new Thread()
        {
            @Override
            public void run()
            {
                // If an earlier pass in this process already finished, the wipe and marker writes
                // are skipped and only the finish signal repeats.
                if (!mCopyFinished)
                {
                    // if resource changed, clear old path
                    Log.d(Common.TAG, "delete old path");
                    Common.deleteFolderFile(m_strDataPath, false);
                    // The reset empties the data path: make the folder the photo manager writes to.
                    MyPictureManager.getInstance().init(m_strDataPath, mContext);

                    // update version info
                    try
                    {
                        File file = new File(mContext.getFilesDir(), VERSIONFILE);
                        // The file is deleted first so the new one holds only the 4 bytes written
                        // below.
                        if (file.exists())
                            file.delete();

                        PackageManager packageManager = mContext.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(
                                mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);

                        // new version code
                        RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
                        // writeInt stores 4 big-endian bytes, the form that readInt in
                        // versionCheck expects.
                        randomFile.writeInt(packageInfo.versionCode);
                        randomFile.close();

                        Log.d(Common.TAG, "save new versionCode " + String.valueOf(packageInfo.versionCode));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // 删除resetRes标记 避免重复删除资源
                    try
                    {
                        File file = new File(mContext.getFilesDir(), RESETRESFILE);
                        if (file.exists())
                        {
                            file.delete();
                            Log.d(Common.TAG, "delete resetResCheck file");
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Runs even when a write above failed or the wipe was skipped, so checkUpdate
                // turns true once this thread ends.
                onTalkingDataEvent("AD_3VerCheckFinish");
                mCopyFinished = true;
            }
        };
        mThreadCopy.start();
    }

    /**
     * The Get* methods below are feature switches that subclasses override; the defaults here turn
     * OBB, Google pay and both voice options off and in-app review on.
     */
    public boolean GetGooglePayFunction()
    {
        return false;
    }

    /* 是否需要嵌入讯飞语音*/
    public boolean GetXunfeiFunction()
    {
        return false;
    }

    /* 是否需要嵌入gcloud语音*/
    public boolean GetGcVoiceFunction()
    {
        return false;
    }

    public boolean GetInAppReviewFunction() { return true; }

    /* Use OBB*/
    public boolean GetObbFunction() {
        return false;
    }
    public String GetGooglePublicKey() { return ""; }


    public void showGameNotice(){
        mSDKManager.showGameNotice();
    }
    public void agreeProtocol(){
        mSDKManager.agreeProtocol();
    }
    public void selectServerName(){
        mSDKManager.selectServerName();
    }
    public void firstInputRoleName(){
        mSDKManager.firstInputRoleName();
    }
    public void completeLoadRes(){
        mSDKManager.completeLoadRes();
    }
    /**
     * Called by getDataPath when it creates the external data folder.
     */
    public void firstActiveApp(){ mSDKManager.firstActiveApp();}
}

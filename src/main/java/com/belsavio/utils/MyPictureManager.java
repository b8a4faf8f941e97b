/*
 * Lets the user take a photo or pick one from the gallery, crops it to a square, uploads a file to
 * Qiniu cloud storage, and reports results to Unity through Common.callUnityEvent. init must run
 * first, because it sets the activity and the cache folder that the other methods use. genPicture
 * starts the camera or the picker. The host activity must pass its results to onActivityResult,
 * which hands the image to cropPhoto. The cropper's result comes back through onActivityResult too
 * and goes on to handleCrop. Uploading is separate: it reuses one lazily built UploadManager, and
 * a shared flag lets cancelUploadPhoto stop it.
 */
package com.belsavio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import org.json.JSONObject;

public class MyPictureManager {

	public static final int NONE = 0;
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult to tell
	 * the camera and picker results apart.
	 */
	public static final int TakePhotoIntent = 1461;
	public static final int PickPhotoIntent = 1462;
	public static final int CropPhotoIntent = 1463;
	public static final String IMAGEUNSPECIFIED = "image/*";
	
	public static final int MaxWidth= 512;
	public static final int MaxHeight= 512;
	
	private static final String CachePath = "tempdata/cachephoto/";
	private static final String MyTakePhotoUriName = "photo.jpg";
	private static final String MyCropPhotoUriName = "cropped.jpg";
	
	/**
	 * Set by init by plain concatenation, so dataPath needs a trailing separator: "/data/app/"
	 * gives "/data/app/tempdata/cachephoto/".
	 */
	private String m_cacheDir = "";
	private Activity m_activity = null;
	private UploadManager m_uploadManager=null;
	private boolean m_isCancelled = false;

	// Singleton
	private static MyPictureManager instance = new MyPictureManager();
	private MyPictureManager()
	{	
	}
	public static MyPictureManager getInstance() {
		return instance;
	}
	
	public void init(String dataPath,Activity activity)
	{
		Log.d(Common.TAG, "MyPictureManager.init ");
		m_cacheDir = dataPath + CachePath;
		m_activity = activity;
		
		File file = new File(m_cacheDir);
		if (!file.exists()) {
			if(!file.mkdirs())
				Log.e(Common.TAG,String.format("MyPictureManager.init: fail to makedir for %s", m_cacheDir));
		}
	}
	/**
	 * Source type 1005 opens the camera, which writes to photo.jpg in the cache folder; 1006 opens
	 * the gallery picker; any other value does nothing.
	 */
	public void genPicture(int sourceType)
	{
		Log.d(Common.TAG, "GenPhoto " + sourceType);
		if(sourceType == 1005)
		{
			// Without the camera permission it only asks for it, so the caller must call again
			// once the permission is granted.
			if(MyPermissionManager.getInstance().hasPermission(Manifest.permission.CAMERA))
			{
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				String photoPath = m_cacheDir + MyTakePhotoUriName;
				
				Uri imageUri;
				File photo = new File(photoPath);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					String authority = m_activity.getPackageName() + ".myfileprovider";
					imageUri = FileProvider.getUriForFile(m_activity, authority, photo);
					takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					imageUri = Uri.fromFile(photo);
				}
				
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
	            m_activity.startActivityForResult(takePhotoIntent,TakePhotoIntent); 
			}
			else
			{
				MyPermissionManager.getInstance().reqPermission(Manifest.permission.CAMERA);
			}
			
		}
		else if(sourceType == 1006)
		{
			Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, null);  
			pickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGEUNSPECIFIED);
            m_activity.startActivityForResult(pickPhotoIntent,PickPhotoIntent);  
		}
	}
	
	/**
	 * The first eight characters of avartaURL are dropped to form the local path, so the URL must
	 * be at least that long.
	 */
	public void uploadPhotoToCloud(String avartaURL,String token,String key)
	{
		Log.d(Common.TAG, "UpdateloadPhotoToCloud 111");
		String photoPath = avartaURL.substring(8);
		Log.d(Common.TAG, "UpdateloadPhotoToCloud " + photoPath + "\r\n" + key);
		
		if (m_uploadManager==null) 
		{
			Configuration config = new Configuration.Builder()
				.zone(AutoZone.autoZone)
		        .useHttps(true)
		        .dns(null)
		        .build();
			
			m_uploadManager = new UploadManager(config);
		}
		if (m_uploadManager==null) return;
		
        // Reset for each upload because one flag serves all of them: cancelUploadPhoto cancels
        // whatever upload is running.
        m_isCancelled = false;
        
		m_uploadManager.put(photoPath, key, token,
            new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    if(info.isOK())
                    {
                    	Log.i(Common.TAG, "Upload Success");
                    	Common.getInstance().callUnityEvent(10);
                    }
                    else
                    {
                    	Log.i(Common.TAG, "Upload Fail");
                    }
                    Log.i(Common.TAG, key + ",\r\n " + info + ",\r\n " + res);
                }
            }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        Log.i(Common.TAG, key + ": " + percent);
                    }
                }, new UpCancellationSignal() {
                    public boolean isCancelled() {
                        return m_isCancelled;
                    }
                }
            ));
	}
	public void cancelUploadPhoto()
	{
		m_isCancelled = true;
	}
	/**
	 * Crops to a square of at most 512 pixels a side, written to cropped.jpg; the result returns
	 * under Crop.REQUEST_CROP. A null URI, which a picker may return, is ignored.
	 */
	private void cropPhoto(Uri originUri)  
    {  
        Log.d(Common.TAG, "MyPictureManager.CropPhoto " + originUri);
        if(originUri == null)
        	return;
        
        String cropPhotoPath = m_cacheDir + MyCropPhotoUriName;
        Uri dstUri = Uri.fromFile(new File(cropPhotoPath));
        
        Crop.of(originUri, dstUri).asSquare().withMaxSize(MaxWidth, MaxHeight).start(m_activity);
    }
	private void handleCrop(int resultCode, Intent result) 
    {
        Log.d(Common.TAG, "MyPictureManager.handleCrop " + resultCode);
        // A successful crop sends event 9 with the output URI string, an error sends event 9 with
        // "Error", and any other result sends nothing.
        if (resultCode == Activity.RESULT_OK) 
        {
        	Uri uri = Crop.getOutput(result);
        	Common.getInstance().callUnityEvent(9,uri.toString());
        } 
        else if (resultCode == Crop.RESULT_ERROR) 
        {
        	Common.getInstance().callUnityEvent(9,"Error");
        }
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(Common.TAG, "MyPictureManager.onActivityResult " + requestCode + " resultCode:" + resultCode);
		// NONE equals Activity.RESULT_CANCELED (0), so a cancelled camera, picker or cropper is
		// dropped here.
		if(resultCode == NONE)
	        return;

        // Handled before the null check on data, because the photo is read back from the cache
        // file the camera was told to write.
        if(requestCode == TakePhotoIntent && resultCode==Activity.RESULT_OK)  
        {  
                String photoPath = m_cacheDir + MyTakePhotoUriName;
        		Log.d(Common.TAG, "MyPictureManager photoUri " + photoPath);
        		Uri photoUri = Uri.fromFile(new File(photoPath));
        		cropPhoto(photoUri);
        }
        
        if (data == null) 
        	return;

		if (requestCode == PickPhotoIntent) 
		{
			Uri photoUri = data.getData();
    		cropPhoto(photoUri);
		} 
        if (requestCode == Crop.REQUEST_CROP) 
        {
            handleCrop(resultCode, data);
        }
	}
}

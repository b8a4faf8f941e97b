/*
 * Shows the Google Play in-app review dialog, fetching a ReviewInfo ahead of time so a later
 * launch can show it at once. init creates the manager and starts that fetch. launchReviewFlow
 * uses the cached ReviewInfo if there is one. Otherwise it marks a pending launch and fetches. The
 * fetch's listener then launches the dialog, or on failure reports event 69 to Unity.
 */
package com.belsavio.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class MyReviewManager 
{
	private Activity m_activity = null;
	private ReviewManager m_reviewManager=null;
	private ReviewInfo m_reviewInfo = null;
	/**
	 * True while a launch waits on a fetch; cleared when that launch happens or the fetch fails.
	 */
	private boolean m_blaunchReviewFlow = false;
	
	// Singleton
	private static MyReviewManager instance = new MyReviewManager();
	private MyReviewManager()
	{	
	}
	public static MyReviewManager getInstance() {
		return instance;
	}
	
	public void init(Activity activity)
	{
		Log.d(Common.TAG, "MyReviewManager.init");
		m_activity = activity;
		m_reviewManager = ReviewManagerFactory.create(m_activity);
		requestReviewFlow();
	}
	public void requestReviewFlow()
	{
		Log.d(Common.TAG, "MyReviewManager.requestReviewFlow");
		if(m_activity ==null || m_reviewManager==null)
			return;
		
		Task<ReviewInfo> request = m_reviewManager.requestReviewFlow();
		  request.addOnCompleteListener(task -> {
			  if (task.isSuccessful()) 
			  {
				// We can get the ReviewInfo object
				  Log.d(Common.TAG, "MyReviewManager.requestReviewFlow onSuccess");
				  m_reviewInfo = task.getResult();
				  if(m_blaunchReviewFlow)
					  launchReviewFlow();
			  } 
			  else 
			  {
				  if(m_blaunchReviewFlow)
				  {
					  Common.getInstance().callUnityEvent(69);
					  m_blaunchReviewFlow = false;
				  }
				  Log.d(Common.TAG, "MyReviewManager.requestReviewFlow onFailed ErrorCode");
			  }
		  });
	}
	public void launchReviewFlow()
	{
		// With no ReviewInfo yet, the launch is left to requestReviewFlow's completion listener.
		if(m_reviewInfo==null)
		{
			m_blaunchReviewFlow = true;
			requestReviewFlow();
			return;
		}
		
		Task<Void> flow = m_reviewManager.launchReviewFlow(m_activity, m_reviewInfo);
			flow.addOnCompleteListener(task -> {
			// The flow has finished; no matter the result, we continue our app flow.
			    Common.getInstance().callUnityEvent(68);
			 });
		m_blaunchReviewFlow = false;
	}
}

/*
 * Application subclass that holds process-wide state in static fields: the app context, the
 * analytics objects and a Braintree client token. onCreate stores the context first, because
 * setupAnalytics and the token request both read it. It then sets up analytics and starts an
 * asynchronous token request. getTracker runs setup lazily and still returns null when the
 * analytics_id resource is too short.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.configurations.API;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ObnoTiaApplication extends Application
{
	/**
	 * Null until onCreate runs; the static helpers below dereference it.
	 */
	private static Context context;

	public static GoogleAnalytics analytics;
	public static Tracker tracker;

    
    /**
     * Stays empty until the success callback replaces it, and keeps its old value when a request
     * fails.
     */
    public static String braintree_clientToken = "";

	public void onCreate()
	{
		super.onCreate();
		ObnoTiaApplication.context = getApplicationContext();

		setupAnalytics();
		getNewBraintreeClientToken();
	}

	public static Context getAppContext()
	{
		return ObnoTiaApplication.context;
	}

	public static Tracker getTracker() {
		if (tracker == null) setupAnalytics();
		return tracker;
	}

	private static void setupAnalytics() {
		// Length > 1 means an empty or one-character id leaves analytics and the tracker null.
		if (context.getResources().getString(R.string.analytics_id).length() > 1) {
			analytics = GoogleAnalytics.getInstance(context);
			// The period is in seconds: 1800 dispatches queued hits every 30 minutes.
			analytics.setLocalDispatchPeriod(1800);

			tracker = analytics.newTracker(context.getResources().getString(R.string.analytics_id));
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(false);
			// Automatic activity tracking is off, so page hits are only those sent explicitly.
			tracker.enableAutoActivityTracking(false);
		}
	}
    
    public static void getNewBraintreeClientToken() {
        try {
            AsyncHttpClient localClient = new AsyncHttpClient();
            
            RequestParams requestParams = new RequestParams();
            // Any exception here, for example from reading the client id, is caught below and
            // printed; the token keeps its previous value.
            requestParams.put("client_id", Util.getClient().getClientID());
            
            API localAPI = new API(context, true);
            // The call returns at once; the handler updates the static token later, so readers may
            // see the old value until the response arrives.
            localClient.get(localAPI.endpoint(8), requestParams, new TextHttpResponseHandler() {
                    
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.d("brainy error", "error brain");
                    
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // The whole response body is stored as the token without parsing.
                    braintree_clientToken = response;
                    Log.d("brainy", "brain  token received");
                }
                
            });
        }catch (Exception localException) {
            localException.printStackTrace();
        }
        
    }
}

/*
 * Shows an update screen while DataService runs. onCreate starts and binds the service, the
 * connection callback registers a listener, and when the service reports completion the listener
 * unregisters, unbinds and closes the screen. onDestroy repeats the unregister and unbind for the
 * case where the screen closes first.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.dental.UpdateListener;
import com.obnotia.dental.UpdaterApi;

public class Update extends MainActivity {

	private ServiceConnection serviceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			Log.d(MainActivity.tag, "Service connection established");
			api= UpdaterApi.Stub.asInterface(binder);
			try {
				api.addListener(collectorListener);
			}
			catch (RemoteException e) {
				Log.e(MainActivity.tag, "Failed to add listener", e);
			}
		}
	
		public void onServiceDisconnected(ComponentName className) {
			Log.i(MainActivity.tag, "Service connection closed");
		}
	};

	/**
	 * Null until onServiceConnected runs. The listener that leads to handleUpdateDone is
	 * registered only after this is set.
	 */
	private UpdaterApi api;
	private UpdateListener.Stub collectorListener = new UpdateListener.Stub() {
		// Called through the binder, so it may run on a binder thread rather than the main thread.
		public void handleUpdated() throws RemoteException {
			handleUpdateDone();
		}
	};
	private Handler handler;
	
	private void handleUpdateDone() {
		try {
			api.removeListener(collectorListener);
			unbindService(serviceConn);
		}
		catch (Throwable t) {
			Log.w(tag, "Failed to unbind from service", t);
		}

		Log.i(tag, "update complete");

		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		try {
			if (api != null) {
				api.removeListener(collectorListener);
			}
			// Unbinding a connection that handleUpdateDone already released throws, and the catch
			// absorbs it.
			unbindService(serviceConn);
		}
		catch (Throwable t) {
			Log.w(tag, "Failed to unbind from service", t);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.update_view);
		super.onCreate(savedInstanceState);

		// The intent names the service by action and is limited to this app's package, which
		// recent Android releases require for service intents.
		Intent svc = new Intent(DataService.class.getName()).setPackage(getPackageName());

		startService(svc);
		// A flags value of 0 does not create the service, so startService runs first to make sure
		// there is a service to bind to.
		bindService(svc,serviceConn,0);
	}
	
}

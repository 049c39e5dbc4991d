/*
 * Shows one catalog reward, passed in as a serialized item, with the user's points drawn as a
 * progress ring, and lets the user redeem it. onCreate fills in the text and animates the ring to
 * the percentage from getProgress. It then sets the point labels, which start an endless pulse on
 * both rings once the points cover the cost. The redeem menu item checks the points again and asks
 * for confirmation. RedeemAsync then calls redeemOnServer and, on success, sendEmail off the UI
 * thread. Back on the UI thread it removes the points through the RewardHandler and refreshes the
 * ring, the labels and a result dialog unless the destroyed flag is set.
 */
package com.obnotia.PRACTICE_NAME;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.ClientDB;
import com.obnotia.PRACTICE_NAME.data.JSONClient;
import com.obnotia.PRACTICE_NAME.intents.MainActivity;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.obnotia.PRACTICE_NAME.items.EmailHelper;
import com.obnotia.PRACTICE_NAME.items.RewardCatalogItem;
import com.obnotia.PRACTICE_NAME.items.RewardHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class RewardDetailsActivity extends MainActivity {
	
	/**
	 * Activity context used for the image loader configuration in onCreate.
	 */
	private Context ctx = this;
	private static final String tag = "RewardDetailsActivity";
	
	private DisplayImageOptions options;
	/**
	 * Holds the ImageLoader singleton; being static, it is shared by every instance of this
	 * activity.
	 */
	public static ImageLoader mImageLoader;
	/**
	 * Fades an image in only the first time its URI is shown; see AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    
	/**
	 * Replaced by the item from the intent extras; stays this empty item when the intent carries
	 * no extras.
	 */
	private RewardCatalogItem reward = new RewardCatalogItem();
	private RewardHandler rh;
	private ProgressBar pCircle;
	private ProgressBar pCircleBehind;
	/**
	 * Milliseconds of ring animation per percentage point, so 60% fills in 3000 ms; the pulse
	 * start offset in setPointsIndicators uses the same 50.
	 */
	private static final int PROGRESS_ANIMATION_DURATION_MULTIPLIER = 50;
	/**
	 * Duration in milliseconds of each half of the pulse, grow or shrink.
	 */
	private static final int PULSE_ANIMATION_SPEED = 800;
	/**
	 * Set when the points don't cover the cost; each pulse half checks it when it ends and starts
	 * no further half once it is true.
	 */
	private boolean forceStopPulse = false;
	/**
	 * Set in onDestroy so that RedeemAsync skips view updates and dialogs afterwards.
	 */
	private boolean destroyed = false;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		
		setLayoutResource( R.layout.reward_details_activity );
		super.onCreate( savedInstanceState );
		
		setActionBarTitle( getIntent().getStringExtra( "actionbar_title_key" ) );
		
		/** Setup the reward handler and account */
		rh = new RewardHandler( this );
		// refreshAccount must run before rh.setAccount reads myAccount on the next line; a missing
		// accountID extra falls back to 0.
		refreshAccount( getIntent().getIntExtra( "accountID", 0 ) );
		rh.setAccount( myAccount.getEmail() );
		
		/** Set text */
		TextView titleTxt = (TextView) findViewById( R.id.tv_reward_title );
		TextView descript = (TextView) findViewById( R.id.tv_reward_description	);
		
		/** Get the data from incoming Intent */
		Bundle b = this.getIntent().getExtras();
		// Without extras the text views keep their layout text and reward stays the empty item.
		if( b != null ) {
			
			/** Load the reward */
			reward = (RewardCatalogItem) b.get( "SERIALIZED_REWARD_CATALOG_ITEM" );
			
			/** Set the fields */
			titleTxt.setText( "" + reward.getTitle()	);
			descript.setText( reward.getDescription() 	);
			// Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in
			// the description tappable.
			Linkify.addLinks( descript, Linkify.ALL );
			
		}
		
		/** Setup progress bar */
		try {
			// An exception while wiring the rings or starting their animation is printed, so the
			// rest of onCreate still runs.
			pCircle = (ProgressBar) findViewById( R.id.circle_progress_bar );
			pCircleBehind = (ProgressBar) findViewById( R.id.circle_progress_bar_behind );
			
			titleTxt.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick( View clickedView ) {
				}
			});
			
			// Runs before setPointsIndicators, whose pulse start offset is timed to the end of
			// this fill animation.
			animateProgress();
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		// Uses pCircle and pCircleBehind from above, since having enough points starts their
		// pulse.
		setPointsIndicators();
		showWhichAccount();
		
		/** Set image */
		ImageView imageView = (ImageView) findViewById( R.id.iv_reward_image );
		android.view.Display display = getWindowManager().getDefaultDisplay(); 
		
		int screenWidth = display.getWidth();
		
		RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		
		// Sets the image height to the display width in pixels, e.g. 1080 on a 1080-pixel-wide
		// screen; the width stays as the layout defines it.
		newLayoutParams.height = screenWidth;
		imageView.setLayoutParams( newLayoutParams );
		
		Log.d( tag, "width: " + imageView.getLayoutParams().width );
		Log.d( tag, "height: " + imageView.getLayoutParams().height );
		
		Log.d( tag, "height2: " + imageView.getLayoutParams().height );
		
		/** Setup the image loader */
		mImageLoader = ImageLoader.getInstance();
        // Initialised with the library's default configuration before the first display below.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

        // resetViewBeforeLoading clears the view before each load; results are cached both in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
        	.resetViewBeforeLoading(true)
		    .cacheInMemory(true)
		    .cacheOnDisc(true)
		    .build();
            
        mImageLoader.displayImage( reward.getImageUrl(), imageView, options, animateFirstListener );

	}
	
	/**
	 * Shows which account is shown (if more than 1)
	 */
	private void showWhichAccount() {
		
		// Does nothing unless an account is loaded and the inherited accounts count is at least
		// two.
		if( myAccount == null || accounts <= 1 ) return;
		
		TextView who = (TextView) findViewById( R.id.tv_which_account );
		who.setText( myAccount.getName() );
		who.setVisibility( TextView.VISIBLE );
		
	}
	
	/**
	 * Animates the progress bar (for Honeycomb and later)
	 */
	@SuppressLint( "NewApi" )
	private void animateProgress() {
		
		// ObjectAnimator is not available before Honeycomb, so older versions get the percentage
		// set directly.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			pCircle.setProgress( getProgress() );
		} else {
			
			pCircle.setProgress( 0 );
			
			// Widens the range to 500, five steps per percentage point: 60% animates from 0 to 300
			// over 60 × 50 = 3000 ms.
			pCircle.setMax( 500 );
			
			ObjectAnimator progressAnimator = ObjectAnimator.ofInt( pCircle, "progress", getProgress() * 5 );
			progressAnimator.setDuration( getProgress() * PROGRESS_ANIMATION_DURATION_MULTIPLIER );
			progressAnimator.setInterpolator( new DecelerateInterpolator() );
			progressAnimator.start();
			
		}
		
	}
	
	private int getProgress() {
		
		// Share of the reward cost the user holds: 120 of 200 points gives 60.0, while 250 of 200
		// gives 125.0, which is capped to 100.
		double percentage = ( (rh.getPoints() * 1.0) / (reward.getPoints() * 1.0) ) * 100 ;
		
		if( percentage > 100 )
			percentage = 100;
		
		// The cast truncates, so 199 of 200 points (99.5%) reports 99.
		return (int) percentage;
		
	}
	
	private void setPointsIndicators() {
		
		TextView current = (TextView) findViewById( R.id.tv_points 			);
		TextView max	 = (TextView) findViewById( R.id.tv_points_total 	);
		TextView total	 = (TextView) findViewById( R.id.tv_total_earned_points 	);
		
		int points = rh.getPoints();
		// With enough points the shown count is capped at the cost (250 held against 200 shows
		// 200), and both rings start pulsing.
		if( points >= reward.getPoints() ) {
			
			points = reward.getPoints();
			
			/** Set the pulse progress bars */
			AnimationSet progAnim;
			AnimationSet progAnimBehind;
			
			
			progAnim 		= pulseProgressCircle( pCircle, false 			);
			progAnimBehind 	= pulseProgressCircle( pCircleBehind, false 	);
			// The offset equals the fill duration in animateProgress (percentage × 50 ms), so
			// pulsing begins once the ring has finished filling.
			progAnim.setStartOffset( getProgress() * 50 );
			progAnimBehind.setStartOffset( getProgress() * 50 );
			
			pCircle.startAnimation( progAnim );
			pCircleBehind.startAnimation( progAnimBehind );
			
		} else {
			
			// Without enough points any running pulse chain stops at its next half, for example
			// after a redeem has lowered the balance.
			this.forceStopPulse = true;
			
		}
		
		current.setText( "" + points );
		max.setText( 	 "" + reward.getPoints() );
		// Shows the uncapped balance, unlike the capped count in the current label.
		total.setText(   rh.getPoints() + " " + this.getResources().getString( R.string.total ) );
		
	}
	
	
	/**
	 * Returns a pulsing animation for views
	 * @param view <View> the view to pulse
	 * @param reverse <boolean> whether to reverse the pulse
	 * @return <AnimationSet> the animation set to start
	 */
	private AnimationSet pulseProgressCircle( final View view, final boolean reverse ) {
		
		// Create a new animation set
    	AnimationSet animationSet = new AnimationSet( true );
    	
		// Scale for growing the view
    	float startScale = ( reverse ) ? 1.1f : 1.0f;
    	float endScale 	 = ( reverse ) ? 1.0f : 1.1f;
    	
    	// Scales about the view's centre between 1.0 and 1.1; reverse picks the direction.
    	Animation anim = new ScaleAnimation( startScale, endScale, startScale, endScale, 
		     Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
    	
		anim.setDuration( PULSE_ANIMATION_SPEED );
		
		// Keeps the end scale after finishing, so the next half starts where this one stopped,
		// without a jump.
		animationSet.setFillAfter( true );
		animationSet.setInterpolator( new AccelerateInterpolator() );
		
		// Now add the definition to the animation set
		animationSet.addAnimation( anim );
		animationSet.setAnimationListener( new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Each half starts the opposite half when it ends, giving an endless grow and
				// shrink until forceStopPulse is true.
				if( !forceStopPulse ) {
					AnimationSet progAnim = pulseProgressCircle( view, ( !reverse ) );
					view.startAnimation( progAnim );
				}
				
			}
			
		});
		
		return animationSet;
		
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reward_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		
		if( item.getItemId() == R.id.action_redeem ) {
			
			// The check uses the RewardHandler balance at the moment of the tap, not the one read
			// in onCreate.
			if( rh.getPoints() >= reward.getPoints() ) {
				showRedeemAlert();
			} else {
				showNotEnoughPoints();
			}
			
			// The redeem item is consumed here; other items go to the base class.
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows an alert explaining that there are not enough reward points
	 */
	private void showNotEnoughPoints() {
		
		/** Show a dialog explaining that there are not enough points */
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle(   getResources().getString( R.string.redeem_alert__not_enough_title 	) );
		builder.setMessage( getResources().getString( R.string.redeem_not_enough_points 	) );
		builder.setPositiveButton( getResources().getString( R.string.okay ), new DialogInterface.OnClickListener() {
		   public void onClick( DialogInterface dialog, int which 	) {}
		});
		
		builder.create().show();
		
	}
	
	/**
	 * Shows the redeem alert
	 */
	private void showRedeemAlert() {
		
		/** Show a dialog to confirm that they want to redeem the reward */
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle(   getResources().getString( R.string.redeem_alert_title 	) );
		builder.setMessage( getRedeemMessage() 										  );
		// Only this button starts the redeem request; the negative one just cancels the dialog.
		builder.setPositiveButton( getResources().getString( R.string.yes ), new DialogInterface.OnClickListener() {
		   public void onClick( DialogInterface dialog, int id 			) {
			   /**
			    * Send redeem request
			    */
			   redeem();
		   }
		});
		builder.setNegativeButton( getResources().getString( R.string.no 	), new DialogInterface.OnClickListener() {
		   public void onClick( DialogInterface dialog, int id ) {
		        dialog.cancel();
		   }
		});
		
		builder.create().show();
		
	}
	
	/**
	 * Shows the redeem error alert
	 */
	private void showRedeemError() {
		
		/** Show a dialog with the redeem error */
		
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( getResources().getString(  R.string.error_title  ) );
		builder.setMessage( getResources().getString(  R.string.redeem_error ) );
		builder.setPositiveButton( getResources().getString( R.string.okay 	), new DialogInterface.OnClickListener() {
		   public void onClick( DialogInterface dialog, int which 	) {}
		});
		
		builder.create().show();
		
	}
	
	/**
	 * Shows success dialog
	 */
	private void showRedeemSuccess() {
		
		/** Show a dialog to return that the reward has been redeemed successfully */
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle(   getResources().getString( R.string.redeem_success_alert_title 	) );
		builder.setMessage( getResources().getString( R.string.redeem_success_alert_message 	) );
		builder.setPositiveButton( getResources().getString( R.string.okay ), new DialogInterface.OnClickListener() {
		   public void onClick( DialogInterface dialog, int which 	) {}
		});
		
		builder.create().show();
		
	}

	/**
	 * Gets the redeem message to display
	 * @return <String> the redeem message
	 */
	private String getRedeemMessage() {
		
		String message = getResources().getString( R.string.redeem_message 			);
		
		return message;
	}

	/**
	 * Redeem
	 */
	private void redeem() {
		// The toast only confirms the request was started; RedeemAsync later shows the outcome in
		// a dialog.
		Toast.makeText( getApplicationContext(), getResources().getString( R.string.redeem_request_sent ), Toast.LENGTH_LONG ).show();
		
		RedeemAsync r = new RedeemAsync();
		// doInBackground never reads the string argument.
		r.execute( "" );
		
	}
	
	private boolean redeemOnServer() {
		
		String method = "redeemPoints";
		
		// Builds a Rewards/redeemPoints packet whose Param object carries the catalog id, account
		// email, practice key and client id.
		JSONObject json = JSONClient.getPacket( "Rewards", method );
		
		/** Create the request parameters */
		JSONObject jsonParam = new JSONObject();
		
		/** Get necessary info */
		try {
			// If reading any of these throws, the exception is printed and the packet is sent with
			// the parameters added so far.
			String 	email			= this.getUserAccount().getEmail();
			
			String key = getUserAccount().key;
			
			jsonParam.put( "catalog_id", 	reward.getCatalogId()	);

			jsonParam.put( "email",        	email					);
			jsonParam.put( "practice_key",	key						);
			jsonParam.put( "client_id",    	Util.getClient().getClientID()			);
			
			json.put( "Param", jsonParam );
		} catch ( Exception e 		) { e.printStackTrace();		}
		
		/** Communicate with the server */
		JSONClient jc = new JSONClient( getApplicationContext() 			);
		// Called from RedeemAsync.doInBackground, so this request runs off the UI thread.
		JSONObject response = jc.Com( json );
		
		/** Results of query */
		boolean success = false;
		// Succeeds only when the response holds IsSuccess as true; a missing key or any other
		// exception leaves it false.
		try { 	
			
			/** Check the success of the request */
			success = response.getBoolean( "IsSuccess" );
			
		} catch ( Exception e ) 				{ 	e.printStackTrace( 	); 		}
		
		return success;
		
	}
	
	private class RedeemAsync extends AsyncTask <String, String, String> {
		
		/**
		 * Written in doInBackground and read in onPostExecute.
		 */
		boolean success = false;
		
		@Override
		protected String doInBackground(String... params) {
			
			success = redeemOnServer();
			
			// The notification email goes out only after the server reports success.
			if( success )
				sendEmail();
			
			return null;

		}
		

      protected void onPostExecute( String result ) {
    	  
    	  if( success ) {
    		 
    		  // Points are deducted even when the activity has been destroyed; only the screen
    		  // updates after this are skipped.
    		  rh.removePoints( reward.getPoints()	 );
    		  if( destroyed ) return;
    		  // Re-animates the ring and re-evaluates the pulse against the reduced balance.
    		  animateProgress();
    		  setPointsIndicators();
    		  
    		  showRedeemSuccess();
    		  
    	  } else if( !destroyed ) {
    		  showRedeemError();
    	  }
          
      }
      
   }
	
	@Override
	protected void onDestroy() {
		// Set before the base call, so any later onPostExecute sees it.
		destroyed = true;
		super.onDestroy();
	}
	
	private AccountItem getUserAccount() {
		return myAccount;
	}
	
	private AccountItem getMainAccount() {
		// Opens the account database, reads the account and closes it again.
		AccountDB adb = new AccountDB( this.getApplicationContext() );
		
		/** Get account */
		adb.open();	AccountItem account = adb.getAccount();
		adb.close();

		return account;
	}
	
	private void sendEmail() {
		
		String method = "SendEmail";
		
		JSONObject json = JSONClient.getPacket( "Emails", method );
		
		// Phone and practice email come from the account stored in AccountDB; the name and patient
		// email come from myAccount.
		AccountItem mainAccount = getMainAccount();
		
		String name = myAccount.getName() + " " + myAccount.getLastName();
		String phone = mainAccount.getPhone();
		String practiceEmail = mainAccount.getEmail();
		String patientEmail = myAccount.getEmail();
		String  emailBody = getEmailBody( name, phone, practiceEmail, patientEmail );
		
		EmailHelper eh = new EmailHelper( 4, myAccount, emailBody );
				
		try {
			
			json.put( "Param", eh.getJSON() );
			
			/**
			 * Send JSON to the server
			 */
			JSONClient jc = new JSONClient( getApplicationContext() 			);
			// The response is not read; exceptions are only printed.
			jc.Com( json );

			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Builds plain text: the name and the has-redeemed text, a blank line, then item, description
	 * and value lines, another blank line, then phone, patient id and email lines, each label
	 * followed by a space and its value.
	 */
	private String getEmailBody( String name, String phone, String practiceEmail, String patientEmail ) {
		String redeemed = this.getResources().getString( R.string.email_has_redeemed ) + "\n\n";
		String item 	= this.getResources().getString( R.string.item_w_colon 		);
		String descript = this.getResources().getString( R.string.description_w_colon );
		String value 	= this.getResources().getString( R.string.value_w_colon 	);
		
		String phoneW	= this.getResources().getString( R.string.phone_w_colon 	);
		String patientW	= this.getResources().getString( R.string.patient_id_w_colon 		);
		String emailW	= this.getResources().getString( R.string.email_w_colon 		);
		
		String body = "";
		
		body += name + " " + redeemed;
		body += item + " " 			+ reward.getTitle() 	+ "\n";
		body += descript + " " 	+ reward.getDescription() 	+ "\n";
		body += value + " "			+ reward.getPoints()	+ "\n\n";
		
		body += phoneW + " "		+ phone					+ "\n";
		// The patient id line carries the patient's email address.
		body += patientW + " "		+ patientEmail 			+ "\n";
		body += emailW + " "		+ practiceEmail;
		 
		return body;
		
	}
	
	/**
	 * Returns the current account
	 * @return <AccountItem> the account item
	 */	
	private AccountItem getAccountItem() { return myAccount;	}
	
	/**
	 * Returns a client
	 * @return <ClientItem> the client
	 */
	private ClientItem getClientItem() {
		// Opens the client database, reads the client and closes it again.
		ClientDB cdb = new ClientDB( this );
		cdb.open();
		ClientItem client = cdb.getClient();
		cdb.close();
		return client;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Holds every URI already faded in and is never cleared, so an image fades only on its
	     * first display in the process, across all activity instances.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList( new LinkedList<String>() );

	    @Override
	    public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage	) {
	        // A load that delivers no bitmap gets no fade and is not recorded.
	        if ( loadedImage 	!= 		null 			) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains( imageUri );
	            if ( firstDisplay 	) {
	                // Fades the image in over 500 ms, then records the URI.
	                FadeInBitmapDisplayer.animate( imageView, 500 	);
	                displayedImages.add( imageUri );
	            }
	        }
	        
	    }
	    
	}

}

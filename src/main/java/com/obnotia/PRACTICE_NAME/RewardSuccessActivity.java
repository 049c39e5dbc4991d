/*
 * Shows a points-earned screen on which the earned count pulses endlessly, and plays a sound once
 * on opening. An optional title and subtitle from the intent replace the layout text. A tap on the
 * root layout or the back key closes the screen with a fade transition. The sound player is
 * released when playback ends or when the activity is destroyed, whichever comes first.
 */
package com.obnotia.PRACTICE_NAME;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RewardSuccessActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Intent extra keys read in onCreate for the earned points, title and subtitle.
	 */
	public static final String POINTS_EARNED_KEY = "points_earned";
	public static final String TITLE_KEY    	 = "title";
	public static final String SUBTITLE_KEY 	 = "subtitle";
	private static final int PULSE_ANIMATION_SPEED = 700;
	/**
	 * Set in playSound and cleared when playback completes or in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.reward_scan_success );
		
		RelativeLayout screen = (RelativeLayout) findViewById( R.id.rl_reward_scan_success );
		screen.setOnClickListener( this );

		// Get the points
		int pointsEarned = 0;
		String title	 = "";
		String subtitle  = "";
		
		Bundle extras = getIntent().getExtras();
		// Without extras the count shows 0 and the layout's own title and subtitle stay.
		if ( extras != null ) {
			try {
				
				// A missing points key gives 0; missing strings give null, which the checks below
				// skip.
				pointsEarned = extras.getInt( 	POINTS_EARNED_KEY, 0 	);
				title		 = extras.getString( 	TITLE_KEY				);
				subtitle	 = extras.getString( 	SUBTITLE_KEY 			);
				
			} catch ( Exception e ) {
				
				e.printStackTrace();
				
			}
		} 
		
		TextView tv = (TextView) findViewById( R.id.tv_reward_points_gained );
		
		tv.setText( pointsEarned + "" );
		
		tv.startAnimation( getPulseAnim( tv, false ) );
		
		/** Set title */
		if( title != null && title.equalsIgnoreCase( "" ) == false ) {
			// Only a non-null, non-empty title replaces the layout text; the subtitle below
			// follows the same rule.
			TextView titleView = (TextView) findViewById( R.id.tv_reward_points_success );
			titleView.setText( title );
		}
		
		/** Set subtitle */
		if( subtitle != null && subtitle.equalsIgnoreCase( "" ) == false ) {
			TextView titleView = (TextView) findViewById( R.id.tv_reward_points_success_subtitle );
			titleView.setText( subtitle );
		}
		
		this.playSound();
		
	}
	
	private void playSound() {
		
		mediaPlayer = MediaPlayer.create( this.getApplicationContext(), R.raw.reward_success );
		
		mediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer player ) {
				player.release();
				// The field is cleared only if it still refers to this player, so onDestroy does
				// not release it a second time.
				if ( mediaPlayer == player ) mediaPlayer = null;
			}
		});
		
		mediaPlayer.start();
		
	}
	
	/**
	 * Returns a pulsing animation for views
	 * @param view <View> the view to pulse
	 * @param reverse <boolean> whether to reverse the pulse
	 * @return <AnimationSet> the animation set to start
	 */
	private AnimationSet getPulseAnim( final View view, final boolean reverse ) {
		
		// Create a new animation set
    	AnimationSet animationSet = new AnimationSet( true );
    	
		// Scale for growing the TextView
    	float startScale = ( reverse ) ? 1.2f : 1.0f;
    	float endScale 	 = ( reverse ) ? 1.0f : 1.2f;
    	// Grows from 1.0 to 1.2 about the centre, or shrinks back when reverse is true, over 700
    	// ms.
    	Animation anim 		 = new ScaleAnimation( startScale, endScale, startScale, endScale, 
		     Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
		anim.setDuration( PULSE_ANIMATION_SPEED );
		
		// Keeps the end scale so the next half starts from it without a jump.
		animationSet.setFillAfter( true );
		animationSet.setInterpolator( new AccelerateInterpolator() );
		
		// Now add the definition to the animation set
		animationSet.addAnimation( anim );
		
		// Listener for when the animation is over
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart( Animation animation ) {
				// Each half makes the view visible and clickable as it starts.
				view.setVisibility( View.VISIBLE );
				view.setClickable( true );
			}
			
			@Override
			public void onAnimationRepeat( Animation animation ) {}
			
			@Override
			public void onAnimationEnd( Animation animation ) {
				// Starts the opposite half when this one ends, so the pulse repeats for as long as
				// the view is animating.
				AnimationSet animSet2 = getPulseAnim( view, ( !reverse ) );
				view.startAnimation( animSet2 );
			}
			
		});
		
		return animationSet;
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Only taps on the root layout close the screen.
		if( v.getId() == R.id.rl_reward_scan_success )
			onBackPressed();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after the base method, so the fade applies to this activity's exit.
		this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
	}
	
	@Override
	protected void onDestroy() {
		if ( mediaPlayer != null ) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}

/*
 * Pain-intensity screen with a seek bar and ten tappable labels. Tapping label n sets the bar's
 * progress to n-1. The intensity button sends progress+1 as "emergencyScale", together with the
 * account id, to EmergencyDescriptions. A FINISH_RESULT or MAIN_MENU_RESULT from later screens
 * closes this screen with the same code.
 */
package com.obnotia.PRACTICE_NAME;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.intents.MainActivity;

public class EmergencyScale extends MainActivity implements View.OnClickListener {
	public static final String tag = "EmergencyScale";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the account id is saved; unlike the other screens in the flow, no stateChanged
		// marker is written.
		outState.putInt("accountID", myAccount.getID());
	}
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		refreshAccount(savedState.getInt("accountID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == App.FINISH_RESULT) {
			setResult(App.FINISH_RESULT);
			finish();
		} else if (requestCode == App.MAIN_MENU_CODE && resultCode == App.MAIN_MENU_RESULT) {
			setResult(App.MAIN_MENU_RESULT);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLayoutResource(R.layout.emergency_scale_screen);
		super.onCreate(savedInstanceState);
        
        // The title comes from a string resource, not from an intent extra as on the other
        // screens.
        setActionBarTitle(R.string.title_pain_scale);

		refreshAccount(getIntent().getIntExtra("accountID", 0));
		Button btnIntensity = (Button)findViewById(R.id.btnIntensity);
		btnIntensity.setOnClickListener(this);
        
        TextView txtScale = (TextView)findViewById(R.id.txtScale);
        String scaleTitle = getContent(R.string.KEY_EMERGENCY_SCALE_TITLE, R.string.EMERGENCY_SCALE_TITLE);
        txtScale.setText(scaleTitle);
        
        // The array order matches the progress values 0-9 that onClick sets for each label.
        int[] scaleIds = new int[] {
            R.id.tv_scale_1, 
            R.id.tv_scale_2, 
            R.id.tv_scale_3, 
            R.id.tv_scale_4, 
            R.id.tv_scale_5, 
            R.id.tv_scale_6, 
            R.id.tv_scale_7, 
            R.id.tv_scale_8, 
            R.id.tv_scale_9, 
            R.id.tv_scale_10 
        };

        for (int i= 0; i < scaleIds.length; i++) {
            TextView tv = (TextView)findViewById(scaleIds[i]);
            // Each label shares this activity's onClick, so the ids must stay in step with its
            // switch cases.
            tv.setOnClickListener(this);
        }
	}

	private void continueClicked() {
		Intent mainIntent = new Intent(getApplicationContext(), EmergencyDescriptions.class);
		SeekBar seekPain = (SeekBar)findViewById(R.id.seekPain);
		// Progress is 0-based and the scale is 1-based: tapping tv_scale_7 sets progress 6, and 7
		// is sent.
		mainIntent.putExtra("emergencyScale", (seekPain.getProgress() + 1));
		mainIntent.putExtra("accountID",myAccount.getID());
		// MAIN_MENU_CODE lets a main-menu result from later screens unwind through this one.
		this.startActivityForResult(mainIntent, App.MAIN_MENU_CODE);
	}

    @Override
    public void onClick(View view) {
        SeekBar scale_slider = (SeekBar)findViewById(R.id.seekPain);
        switch (view.getId()) {
                case R.id.btnIntensity:
                continueClicked();
                break;
            case R.id.tv_scale_1:
                scale_slider.setProgress(0);
                break;
            case R.id.tv_scale_2:
                scale_slider.setProgress(1);
                break;
            case R.id.tv_scale_3:
                scale_slider.setProgress(2);
                break;
            case R.id.tv_scale_4:
                scale_slider.setProgress(3);
                break;
            case R.id.tv_scale_5:
                scale_slider.setProgress(4);
                break;
            case R.id.tv_scale_6:
                scale_slider.setProgress(5);
                break;
            case R.id.tv_scale_7:
                scale_slider.setProgress(6);
                break;
            case R.id.tv_scale_8:
                scale_slider.setProgress(7);
                break;
            case R.id.tv_scale_9:
                scale_slider.setProgress(8);
                break;
            // There is no break here, but the fall-through only reaches the empty default, so the
            // effect is the same.
            case R.id.tv_scale_10:
                scale_slider.setProgress(9);
            default:
                break;
        }
    }
}

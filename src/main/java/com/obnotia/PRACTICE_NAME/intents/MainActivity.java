/*
 * Activity that supplies shared screen setup and helpers. onCreate applies the layout chosen
 * earlier through setLayoutResource and turns on the action bar's up button, and onResume puts a
 * logo into any view with id logo. Each setActionBarTitle call shows a title in a custom action
 * bar view and also reports it as a screen view to the application's analytics tracker. Images are
 * read from app-private directories, and account and content lookups open a database, read from it
 * and close it within each call. Alerts and confirmations use the managed-dialog API: showAlert
 * and showConfirm store alertMessage, onCreateDialog reads it, and the empty onDismissAlert and
 * onConfirm hooks can be overridden to react to the user's choice.
 */
package com.obnotia.PRACTICE_NAME.intents;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.transition.Fade;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotia.PRACTICE_NAME.ObnoTiaApplication;
import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.data.AccountDB;
import com.obnotia.PRACTICE_NAME.data.InfoDB;
import com.obnotia.PRACTICE_NAME.data.NameFilter;
import com.obnotia.PRACTICE_NAME.items.AccountItem;
import com.obnotia.PRACTICE_NAME.items.ClientItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class MainActivity extends ActionBarActivity {
  public ClientItem clientInfo;
  public static final String tag = MainActivity.class.getSimpleName();
  public static final int DIALOG_ALERT = 1;
  public static final int DIALOG_CONFIRM = 2;

  public static String clientName = "";
  /**
   * Row count of the account database, refreshed by refreshAccount along with myAccount.
   */
  public int accounts;
  public AccountItem myAccount;

  protected boolean doLogo = true;
  /**
   * Read only when onCreateDialog builds a dialog, so it must be set before showDialog runs; the
   * alert's continue button resets it to empty.
   */
  protected String alertMessage = "";
  protected int alertCode = 0;

  /**
   * Set by getLogo; onResume loads the logo only while this is false, so a later resume does not
   * reload the image.
   */
  private boolean logoIsSet = false;
  /**
   * -1 means no layout; onCreate calls setContentView only for other values, so setLayoutResource
   * has to run before this class's onCreate.
   */
  private int layout_id = -1;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Inflates with a null parent, so the layout_ attributes of the root XML element are not applied
   * until the view is added to a parent.
   */
  protected View getLayoutView(int id) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    return inflater.inflate(id, null);
  }

  public void trackHome() {
    track("Home Screen");
  }

  public void trackPage(String title) {
  }

  /**
   * Looks in the app-private directory named folder, which getDir creates if absent, and decodes
   * the first file that NameFilter(search) accepts; returns null when nothing matches. listFiles
   * gives no defined order, so with several matches the chosen file is not fixed.
   */
  public Drawable getImage(String folder, String search) {
    File path1 = getDir(folder, Context.MODE_PRIVATE);

    File[] files = path1.listFiles(new NameFilter(search));
    Log.d(tag, "files in " + path1.getAbsolutePath() + ": " + files.length);

    if (files.length > 0) {
      BitmapDrawable img = new BitmapDrawable(getResources(), files[0].getAbsolutePath());
      return img;
    }

    return null;
  }

  /**
   * Same lookup as getImage("logos", "home"), without the file-count log line.
   */
  public Drawable getHomeImage() {
    File path1 = getDir("logos", Context.MODE_PRIVATE);

    File[] files = path1.listFiles(new NameFilter("home"));
    if (files.length > 0) {

      Log.d(tag, "");

      BitmapDrawable img = new BitmapDrawable(getResources(), files[0].getAbsolutePath());
      return img;
    }

    return null;
  }

  /**
   * A stored file is used only when its name, with "logo_mo" and ".png" removed, is empty. For
   * example, "logo_mo.png" reduces to "" and is loaded, while "logo_mo2.png" reduces to "2",
   * counts as edited, and falls back to the bundled R.drawable.logo_mo.
   */
  public Drawable getLogo() {
    logoIsSet = true;
    Drawable logoDrawable = null;
    File path1 = getDir("logos", Context.MODE_PRIVATE);

    File[] files = path1.listFiles(new NameFilter("logo_mo"));
    boolean edited = false;
    if (files.length > 0) {
      String tmpName = files[0].getName().replace("logo_mo", "").replace(".png", "");
      Log.d(tag, "Tmp Name: " + tmpName);
      edited = tmpName.length() > 0;
    }

    if (files.length > 0 && !edited) {
      logoDrawable = new BitmapDrawable(getResources(), files[0].getAbsolutePath());
    } else {
      logoDrawable = getResources().getDrawable(R.drawable.logo_mo);
    }

    return logoDrawable;
  }

  /**
   * Installs the actionbar_title layout as the custom view on every call. With titleID -1 the view
   * is still installed, but its text is not set and no screen view is sent.
   */
  public void setActionBarTitle(int titleID) {
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    getSupportActionBar().setCustomView(R.layout.actionbar_title);
    TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_title);
    if (titleID != -1) {
      tv.setText(getResources().getString(titleID));
      track(getResources().getString(titleID));
    }
  }

  /**
   * A null title leaves the action bar unchanged, unlike the int version, which installs the
   * custom view even for -1.
   */
  public void setActionBarTitle(String title) {
    if (title != null) {
      getSupportActionBar().setDisplayShowCustomEnabled(true);
      getSupportActionBar().setCustomView(R.layout.actionbar_title);
      TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_actionbar_title);
      tv.setText(title);
      track(title);
    }
  }

  public void setLayoutResource(int id) {
    layout_id = id;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (layout_id != -1) {
      setContentView(layout_id);
    }

    // Blanks the default title; titles are shown through the custom view from setActionBarTitle,
    // and onOptionsItemSelected turns the up button into back.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (!logoIsSet) {
      ImageView iv = (ImageView) this.findViewById(R.id.logo);
      Log.d(tag, "image: " + iv);
      // Layouts without a logo view are skipped, and logoIsSet then stays false.
      if (iv != null) {
        iv.setImageDrawable(getLogo());
      }
    }
  }

  @SuppressLint("NewApi")
  private void addExitTransition() {
    if (Integer.valueOf(Build.VERSION.SDK_INT) > 21) {
      getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
      Fade slide = new Fade();
      slide.setStartDelay(0);
      slide.setDuration(300);
      getWindow().setEnterTransition(slide);
      getWindow().setExitTransition(slide);
    }
  }

  /**
   * Does nothing when the application has no tracker. The screen name stays set on the shared
   * tracker, so later hits sent through it carry this label too.
   */
  private void track(String label) {
    // Get tracker.
    Tracker t = ObnoTiaApplication.getTracker();

    // Set screen name.
    if (t != null) {
      t.setScreenName(label);

      // Send a screen view.
      t.send(new HitBuilders.ScreenViewBuilder().build());

    }
  }

  /**
   * An id above 0 loads that account; 0 or a negative id uses the no-argument AccountDB lookup
   * instead. The accounts count is refreshed in the same open/close cycle.
   */
  protected void refreshAccount(int id) {
    AccountDB accountDB = new AccountDB(MainActivity.this);
    accountDB.open();
    if (id > 0) {
      myAccount = accountDB.getAccount(id);
    } else {
      myAccount = accountDB.getAccount();
    }
    accounts = accountDB.count();
    accountDB.close();
  }

  /**
   * Opens InfoDB on the application context for a single lookup and closes it before returning.
   */
  public String getContent(String section, String title) {
    InfoDB infoDB = new InfoDB(getApplicationContext());
    infoDB.open();
    String content = infoDB.getContent(section, title);
    infoDB.close();

    return content;
  }

  /**
   * Resolves both resource ids to strings first, so the lookup keys are the texts for the current
   * locale.
   */
  public String getContent(int section_id, int title_id) {
    String section = getResources().getString(section_id);
    String title = getResources().getString(title_id);
    InfoDB infoDB = new InfoDB(getApplicationContext());
    infoDB.open();
    String content = infoDB.getContent(section, title);
    infoDB.close();

    return content;
  }

  /**
   * showDialog reuses a dialog already built for the same id, and the message is read only at
   * build time. Because both alert handlers call removeDialog, the next showAlert builds a new
   * dialog with the new message.
   */
  protected void showAlert(String message) {
    alertMessage = message;
    showDialog(DIALOG_ALERT);
  }

  protected void showAlert(String message, int errorCode) {
    alertMessage = message;
    alertCode = errorCode;
    showDialog(DIALOG_ALERT);
  }

  /**
   * The confirm dialog's buttons never remove it, so removeDialog runs first to force
   * onCreateDialog to rebuild it with the current message.
   */
  public void showConfirm(String message){
    alertMessage = message;
    removeDialog(DIALOG_CONFIRM);
    showDialog(DIALOG_CONFIRM);
  }

  /**
   * Both dialogs take their title from error_title and their text from alertMessage as it stands
   * at creation; an unknown code returns null.
   */
  protected Dialog onCreateDialog(int dialogCode) {
    AlertDialog dialog = null;
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    switch (dialogCode) {
    case DIALOG_ALERT:
      builder.setTitle(getResources().getString(R.string.error_title));
      builder.setMessage(alertMessage);
      builder.setPositiveButton(getResources().getString(R.string.continue_text), new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          alertMessage = "";
          onDismissAlert();
          dialog.dismiss();
          removeDialog(DIALOG_ALERT);
        }
      });
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          removeDialog(DIALOG_ALERT);
        }
      });
      dialog = builder.create();
      break;
    case DIALOG_CONFIRM:
      builder.setTitle(getResources().getString(R.string.error_title));
      builder.setMessage(alertMessage);
      // Both buttons share confirmListener, which tells them apart by the button argument.
      builder.setPositiveButton(getResources().getString(R.string.continue_text), confirmListener);
      builder.setNegativeButton(getResources().getString(R.string.cancel), confirmListener);
      dialog = builder.create();
      break;
    }
    return dialog;
  }

  /**
   * Empty hook, run when the alert's continue button is pressed.
   */
  public void onDismissAlert() {
  }

  /**
   * BUTTON_POSITIVE maps to onConfirm(true); any other button, here only the negative one, maps to
   * onConfirm(false).
   */
  protected final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
    
    @Override
    public void onClick(DialogInterface arg0, int button) {
      if(button == DialogInterface.BUTTON_POSITIVE){
        onConfirm(true);
      }else{
        onConfirm(false);
      }
 
    }
  };
  
  /**
   * Empty hook that receives true for continue and false for cancel.
   */
  public void onConfirm(boolean value){
    
  }

  /**
   * Returns true only when an active network exists and is both available and connected; with no
   * active network it returns false.
   */
  protected boolean isConnected() {
    ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    if (cm.getActiveNetworkInfo() != null) {
      int type = cm.getActiveNetworkInfo().getType();
      int subType = cm.getActiveNetworkInfo().getSubtype();
      boolean connected = cm.getActiveNetworkInfo().isAvailable();
      if (connected) {
        return (cm.getActiveNetworkInfo().isConnected());
      }
    }
    return false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  /**
   * The up button, enabled in onCreate, acts as back; other items go to the superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case android.R.id.home:
      this.onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

}

/*
 * Decides at launch whether the game can start at once or must first fetch its expansion file. A
 * developer config flag or a debuggable build skips the check. Otherwise the expansion downloader
 * library starts a download service if one is needed. This activity then acts as the service's
 * client, connecting in onResume and disconnecting in onStop. Download states drive the UI: the
 * first downloading state adds the patcher fragment, progress updates its bar and time text,
 * completion removes it and starts DreamworldActivity, failures restart the service, and an
 * unlicensed state shows a closing dialog.
 */
package com.britetia.dreamworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LauncherActivity extends Activity implements IDownloaderClient {
	private static final String TAG = "LauncherActivity:JAVA";

	/**
	 * Plain frame layout used as the content view; its id 1 is the container the patcher fragment
	 * is added to.
	 */
	private ViewGroup mLayout = null;

	/**
	 * Non-null only while a download is under way; onResume, onStop and the completed state all
	 * test it, and the completed state clears it.
	 */
	private IStub mDownloaderClientStub = null;
	/**
	 * Proxy to the download service, set when the service connects and cleared on completion.
	 */
	private IDownloaderService mRemoteService = null;	

    /**
     * True once the patcher fragment has been added; it keeps a second fragment from being added,
     * and lets progress and completion touch the fragment only when it exists.
     */
    private boolean mPatcherGUI = false;

	@Override
	protected void onResume() {
	    if (null != mDownloaderClientStub) {
	      // Reconnecting on each resume lets the service deliver state and progress again after
	      // the activity was stopped.
	      mDownloaderClientStub.connect(this);
	    }
	    super.onResume();
	}

	@Override
	protected void onStop() {
	    if (null != mDownloaderClientStub) {
	      mDownloaderClientStub.disconnect(this);
	    }
	    super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		// Stores the application context in a static field of DownloaderService before the service
		// can be started below.
		DownloaderService.appContext = getApplicationContext();

		// If the activity was only brought to the front, close it
		if ((getIntent().getFlags() &
			Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {	
			finish();
			return;
		}

		
		mLayout = new FrameLayout(this);
		mLayout.setId(1);		
		setContentView(mLayout);
		
		// A developer config or a debuggable build goes straight to the game without checking for
		// the expansion file.
		if (!(isDeveloperUniverse() || IsDebuggable())) {
			
			Intent notifierIntent = new Intent(this, LauncherActivity.class);
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Handed to the download service so it can reopen this activity; FLAG_UPDATE_CURRENT
			// reuses a matching pending intent and replaces its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Start the download service (if required)
			int startResult = 0;

			try {
				startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, DownloaderService.class);
				
				// If download has started, initialize this activity to show
				// download progress
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					// When a download is needed the activity stays up as the service's client and
					// returns without starting the game, which then starts only from the completed
					// state.
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, DownloaderService.class);
					return;
				}			    
			} catch (PackageManager.NameNotFoundException e) {
				// With the package not found the activity returns without starting the game,
				// leaving the empty layout on screen.
				return;
			} catch (SecurityException e) {
			}
	
		}
		
		
		// Reached when no download is required, when the check is skipped, or after a
		// SecurityException from the service start.
		startGame();
		
	}
	
	/**
	 * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo; a failed lookup leaves the result
	 * false.
	 */
	private boolean IsDebuggable() {		
		boolean debuggable = false;

		try {
		    ApplicationInfo appinfo = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo;
		    debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
		    /*debuggable variable will remain false*/
		}

		return debuggable;
	}
	
	// XmlPullParser
	private boolean isDeveloperUniverse()
	{
		// Returns true only when the first IsDeveloperUniverse element in the LocalConfig.xml
		// asset holds exactly True, so true or a padded value gives false; a missing asset or a
		// parse error also gives false.
		boolean ret = false;
	
		AssetManager mgr = getAssets();
		XmlPullParserFactory factory = null;
		InputStream config = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
	
			config = mgr.open("LocalConfig.xml");
			xpp.setInput(config, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					;
				}else if(eventType == XmlPullParser.START_TAG){
					if("IsDeveloperUniverse".equals(xpp.getName())) {
						// Moves from the start tag to its content; an empty element lands on the
						// end tag, whose text is null, so the result stays false.
						xpp.next();
						ret = "True".equals(xpp.getText());						
						break;
					}
				}
				eventType = xpp.next();
			}
	
		} catch (XmlPullParserException e) {
			;
		} catch (IOException e) {
			;
		} finally {
			// Closes the asset stream on every path, including after a parse error.
			if (config != null) {
				try { config.close(); } catch (IOException e) { ; }
			}
		}
		
		return ret;
	}

	/**
	 * Returns the expected size stored in default shared preferences under the expansion file's
	 * name; with no entry it throws FileNotFoundException, so the default of 0 is never returned.
	 */
	private static int getExpansionFileSize(Context ctx, String filename)
			throws FileNotFoundException {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		if (!sp.contains(filename)) {
			throw new FileNotFoundException();
		}

		return sp.getInt(filename, 0);
	}

	/**
	 * @param ctx
	 *            -- Application's context
	 * @return -- True if files exist, False otherwise
	 */
	public static boolean checkExpansionFiles(Context ctx) {
		try {
			String packageName = ctx.getPackageName();

			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);

			int version = packageInfo.versionCode;

			// Main expansion file name for the installed versionCode; it is then checked against
			// the stored size without deleting a mismatched file.
			String fileName = Helpers.getExpansionAPKFileName(ctx, true, version);
			
			Log.d(TAG, "Checking expansion file: " + fileName);

			// Look up the expected size of the expansion file
			int fileSize = getExpansionFileSize(ctx, fileName);

			if (!Helpers.doesFileExist(ctx, fileName, fileSize, false)) {				
				return false;
			}

		} catch (FileNotFoundException e) {
			// No stored size counts as a missing file.
			return false;
		} catch (PackageManager.NameNotFoundException e) {
				
		}

		// Also reached when the package lookup fails, which is then reported as files present.
		return true;
	}
	
	
	@Override
	public void onServiceConnected(Messenger m) {
		// Hands the service this client's messenger so later state and progress messages come back
		// here.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
	    mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	
	@Override
	public void onDownloadStateChanged(final int newState) {
		Log.d(TAG, "Download state changed: " + newState);
	
		switch (newState) {
			
			case IDownloaderClient.STATE_DOWNLOADING: {
				if (!mPatcherGUI) {
					PatcherFragment pf = new PatcherFragment();
		            FragmentTransaction t = getFragmentManager().beginTransaction();
		            // The tag patcher is how progress and completion find this fragment again.
		            t.add(1, pf, "patcher");
		            t.commit();
		            // Attach the fragment and create its view now, for progress that follows at once
		            getFragmentManager().executePendingTransactions();
		            mPatcherGUI = true;
				}
				break;			
			}
	
			case IDownloaderClient.STATE_COMPLETED: {			
				// The null check makes completion act once; clearing the stub also stops onResume
				// and onStop from reconnecting.
				if (mDownloaderClientStub != null) {
					mDownloaderClientStub.disconnect(this);
					mDownloaderClientStub = null;
					mRemoteService = null;

					runOnUiThread(new Runnable() {
						public void run() {
							if (mPatcherGUI) {
								// The patcher fragment is removed before the game activity is
								// started.
								FragmentTransaction t = getFragmentManager().beginTransaction();
					            t.remove(getFragmentManager().findFragmentByTag("patcher"));
					            t.commit();
							}
							startGame();
						}
					});
				}
				
				break;
			}

			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: {
				// This state is only logged, with the current external storage state; nothing is
				// retried here.
				Log.d(TAG, getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
				String state = Environment.getExternalStorageState();
				Log.d(TAG, "External storage state: " + state);
				break;
			}
				
			case IDownloaderClient.STATE_FAILED_UNLICENSED: {
				// Show dialog
				runOnUiThread(new Runnable() {
					@Override
		            public void run() {
		            	Activity self = LauncherActivity.this;
		            	AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
	            		builder.setMessage(self.getResources().getIdentifier("unlicensed_copy", "string", self.getPackageName()));
	            		builder.setPositiveButton(self.getResources().getIdentifier("close", "string", self.getPackageName()), new DialogInterface.OnClickListener() {
	            	           public void onClick(DialogInterface dialog, int id) {
	            	               LauncherActivity.this.moveTaskToBack(true);
	            	               LauncherActivity.this.finish();
	            	           }
	            		});
	    
		                AlertDialog dialog = builder.create();
		                dialog.show();		
		            }		
				});
				
				break;
			}

			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			case IDownloaderClient.STATE_FAILED: {
			
				Log.d(TAG, getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
				// Both failure states restart the download service; the stub is kept, so the new
				// attempt reports back here.
				StartExpansionDownload();		
			
				break;
			}
			
			default: {
				break;
			}
						
		}
	
	}

	/**
	 * Builds the same pending intent as onCreate and asks the library to start the service again;
	 * the result code is ignored.
	 */
	private void StartExpansionDownload() {
		Intent notifierIntent = new Intent(this, LauncherActivity.class);
		notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Start the download service (if required)
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, DownloaderService.class);
		} catch (SecurityException e) {
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Well, fuck");
		}
								
	}
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		Log.d(TAG, "Progress: " + progress.mOverallProgress);
		if (mPatcherGUI) {
			String packageName = getPackageName();
			Resources res = getResources();
	
			// Ids are resolved by name at run time, so the patcher layout must define progressbar
			// and patchtime.
			int progressbar_id = res.getIdentifier("progressbar", "id", packageName);
			int patchtime_id = res.getIdentifier("patchtime", "id", packageName);
			int patcher_please_wait_id = res.getIdentifier("patcher_please_wait", "string", packageName);
			int time_remaining_notification_id = res.getIdentifier("time_remaining_notification", "string", packageName);
	
			PatcherFragment pf = (PatcherFragment) getFragmentManager().findFragmentByTag("patcher");
			
			ProgressBar pb = (ProgressBar) pf.getView().findViewById(progressbar_id);
			// Percent from the overall counts: 250 of 1000 gives 0.25 times 100, so the bar is set
			// to 25.
			pb.setProgress((int)(((float)progress.mOverallProgress/(float)progress.mOverallTotal)*100.f));
	
			TextView time = (TextView) pf.getView().findViewById(patchtime_id);
			time.setText(getString(time_remaining_notification_id, Helpers.getTimeRemaining(progress.mTimeRemaining)));
		}
	}
	
	private void startGame() {

		Intent intent = new Intent(this, DreamworldActivity.class);
		// CLEAR_TOP removes any activities above an existing DreamworldActivity in the task; this
		// launcher is not finished here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);		
	}
	

}

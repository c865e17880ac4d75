/*
 * Hosts an SDL game activity that loads the native game library, passes it the display size and
 * then serves as its bridge to Java services: FMOD audio, in-app purchases, login, dialogs, device
 * details and expansion file paths. Purchase and login results arrive through callbacks and are
 * stored in fields guarded by m_PurchaseMutex and m_LoginMutex. The native side polls them through
 * the getters and clears them with resetPurchaseData and resetLoginStatus. In onCreate, the native
 * library must be loaded and DreamworldNativeInit called before DreamworldGetWidth/Height and
 * before super.onCreate.
 */
package com.britetia.dreamworld;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

import org.fmod.FMODAudioDevice;
import org.libsdl.app.SDLActivity;

/**
 * Implements ItemShopInterface so the purchase object can report results here, and LoginInterface
 * so the login classes can reach the activity.
 */
public final class DreamworldActivity extends SDLActivity implements ItemShopInterface, LoginInterface
{
	private static final String TAG = "DreamworldActivity:JAVA";

	/**
	 * Login status moves from NOT_STARTED to LOGGING_IN via startAmazonLogin or showLoginPopup,
	 * then to SUCCESSFUL or FAILED; resetLoginStatus returns it to NOT_STARTED.
	 */
	public static final int LOGINSTATUS_NOT_STARTED = 0;
	public static final int LOGINSTATUS_LOGGING_IN = 1;
	public static final int LOGINSTATUS_SUCCESSFUL = 2;
	public static final int LOGINSTATUS_FAILED = 3;
	/**
	 * Wrap-content layout parameters whose margins the constructor sets to zero.
	 */
	final ViewGroup.MarginLayoutParams zeroMarginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	/**
	 * Guards the login fields and m_LoginViewFragment, which are touched both by UI-thread
	 * runnables and by callers of the login getters.
	 */
	final Object m_LoginMutex = new Object();
	LoginViewFragment m_LoginViewFragment = null;
	// Holds one of the LOGINSTATUS_* values
	int m_LoginStatus = LOGINSTATUS_NOT_STARTED;
	String m_LoginUsername = null;
	String m_LoginPassword = null;
	private String m_LoginURL;
	
	// Purchase status:
	// 0: no action required; app is in the rest state
	// 1: purchase success information received from Amazon's SDK
	// 3: purchase failure information received from Amazon's SDK
	// Reset to 0 by resetPurchaseData().
	final Object m_PurchaseMutex = new Object();
	int m_PurchaseStatus = 0;
	/**
	 * Details recorded with the status; on failure only the item id is kept and the other three
	 * become empty strings.
	 */
	String m_PurchaseUserId = null;
	String m_PurchaseItemId = null;
	String m_PurchaseReceiptId = null;
	String m_PurchaseReceipt = null;
	
	private AmazonLogin m_AmazonLogin = null;
	/**
	 * Created with the activity; it runs only between startFMOD and stopFMOD, since the lifecycle
	 * methods here never touch it.
	 */
	private FMODAudioDevice m_FMODAudioDevice = new FMODAudioDevice();
	private boolean m_FMODPaused = false;
	private AmazonInAppPurchase m_ItemShop = null;
	/**
	 * Instance flag, so a recreated activity instance loads the library and runs native init
	 * again.
	 */
	private	boolean m_bNativeLibraryInitialised = false;
	
	// For the native code
	public native void DreamworldNativeInit(int _iRealWidth, int _iRealHeight, int _iWidth, int _iHeight);
	public native boolean DreamworldIsLowPowered(); 
	public native int DreamworldGetWidth();
	public native int DreamworldGetHeight();
	public native void LoginDetailsEntered(String _username, String _password);
	
	// Setup
	static
	{
		// Loaded when the class is first loaded, so they are in place before onCreate loads the
		// game library.
		System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
	}
	
	public DreamworldActivity()
    {
        super();
        zeroMarginLayoutParams.setMargins(0, 0, 0, 0);
    }
	
	/**
	 * getSurface - returns the native surface.
	 * @return the native surface
	 */
	public Surface getSurface()
	{
		return SDLActivity.getNativeSurface();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		Log.d("DreamworldActivity:JAVA","onResume called on the JAVA DreamworldActivity");
		super.onResume();
	}
	
	/**
	 * Used only to report in the log whether the expansion files are present.
	 */
	static boolean fileExists(String filePath)
	{
		File file = new File(filePath);
	    return file.exists();
	}
	
    /**
     * Order matters: the game library is loaded and told the screen size, its chosen size is
     * saved, and only then does SDL's onCreate run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (!m_bNativeLibraryInitialised)
        {
        	Log.e("DreamworldActivity:JAVA", "=============== Starting app ================");
			try
			{
				ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
				// If the manifest has no meta-data bundle, the resulting NullPointerException is
				// caught below and only logged, and execution still goes on to the native calls.
				String libName = ai.metaData.getString("android.app.lib_name");
	        	Log.e("DreamworldActivity:JAVA", "Loading game library ... " + libName);
				System.loadLibrary(libName);
	        	Log.e("DreamworldActivity:JAVA", "Loading game library ... [done] " + libName);
		    }
			catch (PackageManager.NameNotFoundException e)
			{
	        	Log.e("DreamworldActivity:JAVA", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		    }
		    catch (NullPointerException e)
		    {
	        	Log.e("DreamworldActivity:JAVA", "Failed to load meta-data, NullPointer: " + e.getMessage());
		    }
            
    	    // getSize gives the area left after system bars, getRealSize the whole panel; for
    	    // example, a 1920x1080 landscape screen with a 126-pixel navigation bar gives
    	    // 1920x1080 real and 1794x1080 without decorations.
    	    Display display = getWindowManager().getDefaultDisplay();

    	    Point sizeNoDecorations = new Point();
    	    Point sizeWithDecorations = new Point();

    		display.getSize(sizeNoDecorations);
    		display.getRealSize(sizeWithDecorations);
            
            // This lets the native code initialise to the correct window size.
            DreamworldNativeInit(sizeWithDecorations.x, sizeWithDecorations.y, sizeNoDecorations.x, sizeNoDecorations.y);
            
            // Read back after init because the native code decides the working size, which may
            // differ from either display size.
            int iDeviceWidth = DreamworldGetWidth();
            int iDeviceHeight = DreamworldGetHeight();
            
            // commit writes synchronously, so the stored size is on disk before startup continues.
            SharedPreferences prefs = getSharedPreferences("ResolutionSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEdit = prefs.edit();

            prefsEdit.putInt("TargetWidth", iDeviceWidth);
            prefsEdit.putInt("TargetHeight", iDeviceHeight);

            prefsEdit.commit();
            
            m_bNativeLibraryInitialised = true;
            
        	Log.w("DreamworldActivity:JAVA", "Done initializing native library");
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Create the Amazon Purchase object
        m_ItemShop = new AmazonInAppPurchase(this);

		// Call SDLActivity OnCreate()
		super.onCreate(savedInstanceState);
		
		// These lines only log whether the main and patch files exist; nothing here acts on a
		// missing file.
		Log.d("DreamworldActivity:JAVA", "Expansion Files Directory: " + getExpansionFilesDirectory());
		Log.d("DreamworldActivity:JAVA", "... main exp: " + getMainExpansionFilePath()  + " >> " + (fileExists(getMainExpansionFilePath())  ? "Found" : "Not Found!"));
		Log.d("DreamworldActivity:JAVA", "... patch exp: " + getPatchExpansionFilePath() + " >> " + (fileExists(getPatchExpansionFilePath()) ? "Found" : "Not Found!"));
	}
	
    public void startFMOD()
    {
		Log.d("DreamworldActivity:JAVA", "startFMOD()");
		m_FMODAudioDevice.start();
    }
    
    public void stopFMOD()
    {
		Log.d("DreamworldActivity:JAVA", "stopFMOD()");
		m_FMODAudioDevice.stop();
    }
    
    public void restartApp()
    {
    	// Schedules the current intent on an RTC alarm 1000 ms from now and then ends the process,
    	// so the alarm relaunches the activity in a fresh process.
    	PendingIntent restartIntent = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()), 0);
    	AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
    	mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, restartIntent);
    	System.exit(0);
    }
    
    public void purchaseItem(final String _itemName)
    {
		Log.d("DreamworldActivity:JAVA", "purchaseItem(" + _itemName + ")");
    	// The result comes back asynchronously through PurchaseSuccessful or PurchaseFailed.
    	m_ItemShop.PurchaseItem(_itemName);
    }
    
    // Notify the store of the result of the purchase, identified by its receipt id.
    public void completePurchasedItem(final String _receiptId, final boolean _Success)
    {
		Log.d("DreamworldActivity:JAVA", "completePurchasedItem(" + _receiptId + ")");
    	m_ItemShop.CompletePurchase(_receiptId, _Success);
    }
    
    // Allow the login class to fetch the main activity
    public Activity GetActivity()
    {
    	return this;
    }
    
    // Allow the interface class to fetch the main activity context
    public Context GetContext()
    {
    	return this;
    }
    
	/**
	 * A null item id is ignored outright. While a previous result is pending (status non-zero),
	 * the new one is dropped; for example, a success arriving while status is 3 is lost until
	 * resetPurchaseData sets the status back to 0.
	 */
	public void PurchaseSuccessful(final String _UserId, final String _ItemId, final String _ReceiptId, final String _Receipt)
    {
		Log.w("DreamworldActivity:JAVA", "PurchaseSuccessful: =========================================== v3");
		Log.w("DreamworldActivity:JAVA", "PurchaseSuccessful: ItemId    [" + _ItemId + "]");
		Log.w("DreamworldActivity:JAVA", "PurchaseSuccessful: UserId    [" + _UserId + "]");
		Log.w("DreamworldActivity:JAVA", "PurchaseSuccessful: ===========================================");

		if (_ItemId != null)
		{
			synchronized (m_PurchaseMutex)
			{
				if (m_PurchaseStatus != 0)
				{
					Log.d("DreamworldActivity:JAVA", "PurchaseSuccessful(" + _ItemId + ") : Ignoring request since we are currently processing [" + m_PurchaseItemId + " code:" + m_PurchaseStatus + "]");
				}
				else
				{
					// Save the data until the C++ can retrieve it
					m_PurchaseStatus = 1;
					m_PurchaseUserId = _UserId;
					m_PurchaseItemId = _ItemId;
					m_PurchaseReceiptId = _ReceiptId;
					m_PurchaseReceipt = _Receipt;

					Log.d("DreamworldActivity:JAVA", "PurchaseSuccessful(" + _ItemId + ") => Done");
				}
			}
		}	
    }
    
    /**
     * Records a failure as status 3 under the same pending rule as PurchaseSuccessful; here the
     * item id is not checked for null.
     */
    public void PurchaseFailed(final String _ItemId)
    {
		Log.w("DreamworldActivity:JAVA", "PurchaseFailed: =========================================== v3");
		Log.w("DreamworldActivity:JAVA", "PurchaseFailed [" + _ItemId + "]"); 
		Log.w("DreamworldActivity:JAVA", "PurchaseFailed: ===========================================");

		synchronized (m_PurchaseMutex)
		{
			if (m_PurchaseStatus != 0)
			{
				Log.d("DreamworldActivity:JAVA", "PurchaseFailed(" + _ItemId + ") : Ignoring request since we are currently processing [" + m_PurchaseItemId + " code:" + m_PurchaseStatus + "]");
			}
			else
			{
				m_PurchaseStatus = 3;
				m_PurchaseUserId = "";
				m_PurchaseItemId = _ItemId;
				m_PurchaseReceiptId = "";
				m_PurchaseReceipt = "";

				Log.d("DreamworldActivity:JAVA", "PurchaseFailed(" + _ItemId + ") => Done");
			}
		}	
    }

    /**
     * Only the status is cleared; the stored strings keep their old values until the next result
     * overwrites them.
     */
    public void resetPurchaseData()
    {
		synchronized (m_PurchaseMutex)
		{
			Log.d("DreamworldActivity:JAVA", "C++ requested to reset m_PurchaseData status ( status was " + m_PurchaseStatus + ").");
			m_PurchaseStatus = 0;
		}
    }

    // Return the purchase status
    public int getPurchaseStatus()
    {
		synchronized (m_PurchaseMutex)
		{
    		// Callbacks never overwrite the fields while the status is non-zero, so reading the
    		// status and then each field in turn yields one consistent result, provided
    		// resetPurchaseData is called only after all reads.
    		return m_PurchaseStatus;
		}
    }

    public String getPurchaseUserId()
    {
		synchronized (m_PurchaseMutex)
		{
    		return m_PurchaseUserId;
		}
    }

    public String getPurchaseItemId()
    {
		synchronized (m_PurchaseMutex)
		{
    		return m_PurchaseItemId;
		}
    }

    public String getPurchaseReceiptId()
    {
		synchronized (m_PurchaseMutex)
		{
    		return m_PurchaseReceiptId;
		}
    }

    public String getPurchaseReceipt()
    {
		synchronized (m_PurchaseMutex)
		{
    		return m_PurchaseReceipt;
		}
    }
    
    /**
     * If the account is already logged in, success is reported at once; if IsValid, Login starts
     * and reports later; otherwise the status stays LOGGING_IN.
     */
    public void startAmazonLogin()
    {
		synchronized (m_LoginMutex)
		{
			m_LoginStatus = LOGINSTATUS_LOGGING_IN;
		}
		m_AmazonLogin = new AmazonLogin(DreamworldActivity.this);
		if (m_AmazonLogin.IsLoggedIn())
		{
			LoginSucceeded();
		}
		else if (m_AmazonLogin.IsValid())
		{
			m_AmazonLogin.Login();
		}
    }
    
    /**
     * Uses the device UUID as both username and password, marks success at once and hands the pair
     * to native code while still holding the lock.
     */
    public void startUUIDLogin()
    {
		DeviceUuidFactory deviceUuid = new DeviceUuidFactory(DreamworldActivity.this);
		String uuid = deviceUuid.GetDeviceUuidString();
		synchronized (m_LoginMutex)
		{
			m_LoginUsername = uuid;
			m_LoginPassword = uuid;
			m_LoginStatus = LOGINSTATUS_SUCCESSFUL;
			LoginDetailsEntered(m_LoginUsername,m_LoginPassword);
		}
    }
    
	/**
	 * Rechecks the account state before trusting the callback and falls back to LoginFailed; it
	 * needs m_AmazonLogin, which is set only by startAmazonLogin.
	 */
	public void LoginSucceeded()
	{
		if (m_AmazonLogin.IsLoggedIn())
		{
			Log.d("DreamworldActivity:JAVA","LoginSucceeded");
        	synchronized (m_LoginMutex)
        	{
        		m_LoginUsername = m_AmazonLogin.GetUserId();
        		m_LoginPassword = m_AmazonLogin.GetToken();
        		m_LoginStatus = LOGINSTATUS_SUCCESSFUL;
        		LoginDetailsEntered(m_LoginUsername, m_LoginPassword);
			}
		}
		else
		{
			Log.d("DreamworldActivity:JAVA","Called LoginSucceeded but the account is not logged in!");
			LoginFailed();
		}
	}
    
    /**
     * Native code is not called here; it learns of the failure only by polling getLoginStatus.
     */
    public void LoginFailed()
    {
		Log.d("DreamworldActivity:JAVA","LoginFailed ...");
    	synchronized (m_LoginMutex)
    	{
    		m_LoginUsername = "";
    		m_LoginPassword = "";
    		m_LoginStatus = LOGINSTATUS_FAILED;
        }
    }

	/**
	 * The text is first tried as the name of a string resource: a name such as "network_error"
	 * that matches one shows the resource's text, while "Hello world" gives identifier 0 and is
	 * shown as is. Pressing the "close" button sends the task to the back and finishes the
	 * activity.
	 */
	public void showMessageBox(String _text) {
		final DreamworldActivity self = this;
		final String text = _text;

		self.runOnUiThread(new Runnable() {

			public void run() {
				Log.d("DreamworldActivity:JAVA", "showMessageBox(String)...");

				String displayString = text;

				try {
					int messageID = self.getResources().getIdentifier( /* name for the message */ text,
							/* type of string resource */ "string",
							/* provide your project's package name */ self.getPackageName());

					if (messageID != 0)
						displayString = self.getResources().getString(messageID);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

				// Display the message
				AlertDialog.Builder builder = new AlertDialog.Builder(DreamworldActivity.this);
				builder.setMessage(displayString).setPositiveButton(self.getResources().getIdentifier(
						/* name for the message */ "close",
						/* type of string resource */ "string",
						/* provide your project's package name */ self.getPackageName()),
						new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					    	       DreamworldActivity.this.moveTaskToBack(true);
					    	       DreamworldActivity.this.finish();
					           }
					       });

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * The status is set on the calling thread at once; the fragment is built later on the UI
	 * thread and only when none exists, so repeated calls show a single popup.
	 */
	public void showLoginPopup(String _loginURL)
	{
		synchronized (m_LoginMutex)
		{
			m_LoginStatus = LOGINSTATUS_LOGGING_IN;
		}
		final String url = _loginURL;
		this.runOnUiThread(new Runnable() {
		    public void run() {
		    	synchronized (m_LoginMutex)
		    	{
		    		if (m_LoginViewFragment == null)
		    		{
		    			// Display the Login popup
		    			m_LoginViewFragment = new LoginViewFragment();
		    			Bundle args = new Bundle();
		    			args.putString("url", url);
		    			m_LoginViewFragment.setArguments(args);
		    	    	Log.d("DreamworldActivity:JAVA","showLoginPopup()");
		    			FragmentTransaction t = getFragmentManager().beginTransaction();
		    			// Add into the container view with id 1
		    			t.add(1, m_LoginViewFragment, "login");
		    			t.commit();
		    		}
		    	}
		    }
		});
	}
	
	/**
	 * Only the reference is cleared, so a later showLoginPopup builds a new fragment; the fragment
	 * itself is removed by login or cancelLogin.
	 */
	public void hideLoginPopup()
	{
		this.runOnUiThread(new Runnable() {
			public void run() {
		    	synchronized (m_LoginMutex)
		    	{
		    		if (m_LoginViewFragment != null)
		    		{
		    			Log.d("DreamworldActivity:JAVA","dismissing popup");
		    			m_LoginViewFragment = null;
		    		}
		    	}
		    }
		});
	}
	
	/**
	 * Takes the credentials typed into the popup, reports success to native code, removes the
	 * fragment tagged "login" and restores full screen.
	 */
	public void login(String _username, String _password)
	{
    	synchronized (m_LoginMutex)
    	{
    		m_LoginUsername = _username;
    		m_LoginPassword = _password;
    		m_LoginStatus = LOGINSTATUS_SUCCESSFUL;
    		LoginDetailsEntered(m_LoginUsername, m_LoginPassword);
			FragmentTransaction t = getFragmentManager().beginTransaction();
			t.remove(getFragmentManager().findFragmentByTag("login"));
			t.commit();
			goFullScreen(true);
    	}
	}
	
	/**
	 * The status is left unchanged, so it stays LOGGING_IN until resetLoginStatus is called.
	 */
	public void cancelLogin()
	{
		FragmentTransaction t = getFragmentManager().beginTransaction();
		t.remove(getFragmentManager().findFragmentByTag("login"));
		t.commit();
		m_LoginViewFragment = null;
		// In case the keyboard has been shown and caused the top bar to be re-shown, hide it
		goFullScreen(true);
	}
	
	public int getLoginMethod()
	{
		// hardcoded login method
		return 1;
	}
	
	// Return the login status
	public int getLoginStatus()
	{
    	synchronized (m_LoginMutex)
    	{
    		return m_LoginStatus;
    	}
	}
	
	// Reset the login status
	public void resetLoginStatus()
	{
    	synchronized (m_LoginMutex)
    	{
    		m_LoginStatus = LOGINSTATUS_NOT_STARTED;
    	}
	}

	// Get the Username entered in the popup
	public String getLoginPopupUsername()
	{
    	synchronized (m_LoginMutex)
    	{
    		// Returns an empty string unless the last login succeeded.
    		return (m_LoginStatus == LOGINSTATUS_SUCCESSFUL) ? m_LoginUsername : "";
    	}
	}

	// Get the Password entered in the popup
	public String getLoginPopupPassword()
	{
    	synchronized (m_LoginMutex)
    	{
    		return (m_LoginStatus == LOGINSTATUS_SUCCESSFUL) ? m_LoginPassword : "";
    	}
	}
	/**
	 * Opens the address in whatever app handles ACTION_VIEW; NEW_TASK starts that app in its own
	 * task.
	 */
	private void OpenURL(String _url)
	{
		final String finalUrl = _url;
		this.runOnUiThread(new Runnable() {
			public void run() {
		    	synchronized (m_LoginMutex)
		    	{
					Uri uriUrl = Uri.parse(finalUrl);
				    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				    launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(launchBrowser);
		    	}
		    }
		});
	}
	public int getOSVersionInt() {
		return Build.VERSION.SDK_INT;
	}
	public String getOSVersion() {
		// For example "13 (API 33)".
		return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}
	public String getDeviceModelName() {

	      // The model name is returned alone when it already begins with the maker, compared
	      // without case: maker "Acme" with model "Acme X1" gives "Acme X1", while model "X1"
	      // gives "ACME X1".
	      final String manufacturer = Build.MANUFACTURER.toUpperCase ();
	      final String name = Build.MODEL;

	      if (name.toUpperCase ().startsWith (manufacturer))
	      {
	            return name;
	      }
	      else
	      {
	            return manufacturer + " " + name;
	      }
	     }
	
	public String getCommandLine()
	{
		// Returns "" when there are no extras or no "cmdline" key; if the key holds a non-string
		// value, getString returns null.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String cmdline = "";
		if(extras != null && extras.containsKey("cmdline")) {
			cmdline = extras.getString("cmdline");
		}
		return cmdline;
	}
	
	public String getExpansionFileName(ExpansionFileType fileType, int version)
	{
		// For example, Patch with version 12 in package com.example.app gives
		// "patch.12.com.example.app.obb".
		return String.format("%s.%d.%s.obb", fileType == ExpansionFileType.Patch ? "patch" : "main", version, getPackageName());
	}
	
	public int getPackageVersion()
	{
		int result = 0;
		
		try
		{
			// Returns 0 when the package lookup fails, which then appears as the version in the
			// expansion file names.
			result = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("DreamworldActivity:JAVA", "getPackageVersion failed: " + e);
		}
		
		return result;
	}
	
	public String getExpansionFilesDirectory()
	{
		// Forms <external storage>/Android/obb/<package name>.
		return String.format("%s/Android/obb/%s", Environment.getExternalStorageDirectory(), getPackageName());
	}
	
	public enum ExpansionFileType {
		Main,
		Patch
	}
	
	public String getExpansionFilePath(ExpansionFileType fileType)
	{
		// Combines the directory, the file name and the installed version code.
		return getExpansionFilesDirectory() + "/" + getExpansionFileName(fileType, getPackageVersion());
	}
	
	public String getMainExpansionFilePath()
	{
		return getExpansionFilePath(ExpansionFileType.Main);
	}
	
	public String getPatchExpansionFilePath()
	{
		return getExpansionFilePath(ExpansionFileType.Patch);
	}
}

/*
 * Static helpers that read device state (network, DNS, memory, storage, identifiers, package
 * version, brightness), show Android dialogs, schedule alarms, save files to public storage, and
 * measure text. Most of them reach Android services through the activity returned by
 * FamilyFarm.sharedInstance(). Several members are declared native and implemented outside Java;
 * showMessageBox sends button presses back through the native onMessageButtonClick on the GL
 * thread. Static state is shared across calls: the scheduling methods fill the pending-intent list
 * and alarm manager that cancelAndClearNotifications walks, and getAppPID stores the process id
 * that getAppRAMUsage queries.
 */
package com.obterex.familyfarm.Native;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.obterex.familyfarm.FamilyFarm;
import com.obterex.familyfarm.PermissionRequestCallback;
import com.obterex.familyfarm.PermissionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxBitmap;

public class NFFUtils {
	/**
	 * Created on the first call to sharedInstance and reused afterwards.
	 */
	public static NFFUtils instance;
  /**
   * Every PendingIntent handed to the alarm manager by either scheduling method, kept so
   * cancelAndClearNotifications can cancel them; nothing in this class removes entries.
   */
  private static List<PendingIntent> listPendingIntent = new ArrayList<PendingIntent>();
	public String clipBoardText;

	/**
	 * Assigned by each scheduling call, so whenever the pending-intent list is non-empty this has
	 * already been set.
	 */
	private static AlarmManager mAlarmManager;

	/**
	 * Written by setIMEI; getIMEI does not read it.
	 */
	private static String sIMEI = null;

	/**
	 * Process id stored by getAppPID and passed to getProcessMemoryInfo by getAppRAMUsage; stays 0
	 * until getAppPID finds a matching process.
	 */
	private static int appPID = 0;

	private static final String TAG = "NFFUtils";
	/**
	 * Request code for the next PendingIntent, incremented on every schedule so each alarm gets
	 * its own distinct intent.
	 */
	private static int notificationCount = 0;
	
	/**
	 * Shared between getMacAddress and the thread it may start: macadd holds the latest address
	 * read, and this flag tells the waiting caller that the thread has finished.
	 */
	private static boolean bMacSearchDone = false;
	private static String macadd = null;
	
	/**
	 * On API level 23 (M) and above this returns an empty string without reading any address.
	 * Otherwise the address from the current WifiInfo is stored in macadd; a null address returns
	 * an empty string, and a non-null one is logged and returned as the mac-1 result.
	 */
	public static String getMacAddress() {

		WifiManager wifiMan = (WifiManager)
				FamilyFarm.sharedInstance().getApplication().getApplicationContext().getSystemService(
				Context.WIFI_SERVICE );

		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return "";
		}

		String macAddr = wifiInfo.getMacAddress();
		macadd = macAddr;
				
		if(macAddr == null){
			Log.i("FamilyFarm","Can't get mac address");
			return "";
		}
				
		if(macAddr == null && !wifiMan.isWifiEnabled()){
			new Thread(){
				@Override
				public void run(){
					wifiMan.setWifiEnabled(true);
					for(int i=0;i<10;i++){
						macadd = wifiMan.getConnectionInfo().getMacAddress();
						Log.i("MAC-TEST", "i = "+i+" mac = "+macadd);
						if(macadd != null)
							break;

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					wifiMan.setWifiEnabled(false);
					bMacSearchDone = true;
				}
			}.start();
		}

				// wait for the background search, if one was started
				while(macadd == null && bMacSearchDone == false){
				}

				bMacSearchDone = false;

				if(macadd != null){
					Log.i("FamilyFarm","mac-1 = "+macadd);
					return macadd;
				}

				macadd = getLocalMacAddressFromIp();

				if(macadd != null){
					Log.i("FamilyFarm","mac-2 = "+macadd);
					return macadd;
				}

				macadd = getMacAddressByFile();

				if(macadd != null){
					Log.i("FamilyFarm","mac-3 = "+macadd);
					return macadd;
				}
				
				return "";
	}

	/**
	 * Lazily creates the single NFFUtils object; only the instance methods print and testNative
	 * need it, since every other member is static.
	 */
	public static NFFUtils sharedInstance() {
		if (instance == null) {
			instance = new NFFUtils();
		}
		return instance;
	}

	public static String getProxyServer() {
		String proxy = "";
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		if (proxyHost != null && proxyPort > 0) {
			proxy = "http://" + proxyHost + ":" + proxyPort;
		}
		return proxy;
	}

	/**
	 * Inserts the bitmap decoded from strPath into the media store, titled FFCaptured_ followed by
	 * the current time in milliseconds, and reports the outcome through FamilyFarm.onSaveImage.
	 * When getPermission returns false the method stops here and leaves the save to the callback;
	 * a true result falls through to the direct save further down.
	 */
	public static void saveImageToPhotoLibrary(final String strPath)
	{
		PermissionUtil permissionUtil = PermissionUtil.INSTANCE;
		if (!permissionUtil.getPermission("android.permission.WRITE_EXTERNAL_STORAGE",
			new PermissionRequestCallback() {
				@Override
				public void onPermissionGranted(boolean isGranted) {
					/*If we already have the permission or get permission we save image. If not we report failure.*/
					try {
						// A denied permission is reported as a failed save, so the caller still
						// gets exactly one result.
						if (!isGranted) {
							FamilyFarm.onSaveImage(false);
							return;
						}
						Log.d("nexus6.0", "in save image callback, " + strPath);
						File sourceFile = new File(strPath);
						// When the source file does not exist neither branch runs, so onSaveImage
						// is not called at all on this path.
						if (sourceFile.exists()) {
							Log.d("nexus6.0", "in save image callback-0");
							Bitmap bmp = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
							String dateTime = "FFCaptured_" + System.currentTimeMillis();
							// insertImage returns the new content URI as a string, or null when
							// the insert fails, and that value decides which result is reported.
							String url = MediaStore.Images.Media.insertImage(FamilyFarm.sharedInstance()
								.getContentResolver(), bmp, dateTime, null);
							if (url != null) {
								FamilyFarm.onSaveImage(true);
							} else {
								FamilyFarm.onSaveImage(false);
							}
						}
					} catch (Exception e) {
						Log.d("nexus6.0", "in save image callback-1");
						e.printStackTrace();
						FamilyFarm.onSaveImage(false);
					}
				}
		})) {
			return;
		}

			// Same save as in the callback, for the case where getPermission returned true; any
			// exception, including one from decoding, is reported as failure.
			try {
				File sourceFile = new File(strPath);
				if (sourceFile.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
					String dateTime = "FFCaptured_" + System.currentTimeMillis();
					String url = MediaStore.Images.Media.insertImage(FamilyFarm.sharedInstance()
							.getContentResolver(), bmp, dateTime, null);
					if (url != null) {
						FamilyFarm.onSaveImage(true);
					} else {
						FamilyFarm.onSaveImage(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				FamilyFarm.onSaveImage(false);
			}
	}

	public static void checkGLVersion()
	{
		try{
				boolean supportsGlEs2 = false;
				ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
				ConfigurationInfo configInfo = activityManager.getDeviceConfigurationInfo();
				// reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the
				// lower 16, so 0x20000 is ES 2.0 and, for example, 0x30000 (ES 3.0) also passes.
				// Only the unsupported case is sent to the logger from getAlsLogger.
				supportsGlEs2 = configInfo.reqGlEsVersion >= 0x20000;
				if (supportsGlEs2)
				{
					System.out.println("Zuluu:: Supports GL Version 2.0");
				}
				else
				{
					System.out.println("Zuluu:: Does not Supports GL Version 2.0");
					FamilyFarm.sharedInstance().getAlsLogger().onAddMessage("Device doesn't support GL Version 2.0");
				}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; a network that is
	 * still connecting counts as unavailable.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)
				FamilyFarm.sharedInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return ((netInfo!=null) && (netInfo.isConnected()));
	}
	
	/**
	 * Checks the Wi-Fi network specifically, whichever network is the active default; if no Wi-Fi
	 * network info exists the result is false.
	 */
	public static boolean isConnectedByWifi(){
		 ConnectivityManager conn = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo netInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	       return netInfo != null && netInfo.isConnected();
	}
	static String readAllOf(InputStream is) throws IOException {
		Log.i("","Qaiser:: NFFUtils::readAllOf 1");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8096);
		ArrayList<String> arrayList = new ArrayList<String>();
		String str = null;
		while ((str = reader.readLine()) != null ) {
			arrayList.add(str);
		}

		StringBuilder strBuilder = new StringBuilder();
		int divider = 0;

		// keep the lines around the last crash marker
		for(int i = arrayList.size()-1;i >= 0; i--){
			// Scanning from the end picks the most recent marker when the text holds several, and
			// the break after copying stops at that first hit.
			if(arrayList.get(i).contains("*** *** *** *** *** *** *** *** *** *** *** *** *** *** ")){
				divider = arrayList.size() - i;
				i -= 200;

				if(i <= 0)
					i = 0;

				// divider + 200 counts the lines from an unclamped window start to the end of the
				// list, so the window never asks for more than exist; the 400 cap limits it to
				// about 200 lines after the marker as well.
				int length = Math.min(400, divider + 200);
				int start = i;
				int end = start + length;

				Log.i("","QaiserB::"+start+ end+ divider);
				// The size check also bounds the clamped case, where the window start moved to 0
				// but the length was computed from the unclamped start.
				for(start = i;start < end && start < arrayList.size();start++){
					strBuilder.append(arrayList.get(start));
					strBuilder.append("\n");
				}

				break;
			}
		}

		Log.i("","Qaiser::NFFUtils::readAllOf " + strBuilder);
		// Because the marker line is always inside a copied window, this test only fails when no
		// marker was found and the builder is empty, which yields null.
		if(strBuilder.toString().contains("*** *** *** *** *** *** *** *** *** *** *** *** *** *** ")){
			return strBuilder.toString();
		}else{
			return null;
		}
	}

	/**
	 * Native heap bytes in use, converted to megabytes as a float; 52428800 bytes gives 50.0.
	 */
	public static float getUsedMemory() {
		long allocatedNativeMemory = Debug.getNativeHeapAllocatedSize();
		float allocatedMemory = ((float) allocatedNativeMemory);
		return allocatedMemory / (1024*1024);
	}
	
	public static int getTotalAppHeapMemorySize(){
		// Maximum Java heap the VM will try to use, in whole megabytes; the long division
		// truncates, so 268435455 bytes reports 255.
		long maxMemory  =  (long) (Runtime.getRuntime().maxMemory()/(1024*1024));
		Log.i("puyihuang", "maxMemory:"+maxMemory);
		
		return (int)maxMemory;
	}
	

	public static int getTotalSystemAvailableMemorySize() {
		ActivityManager activityManager = (ActivityManager) FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		//Get MemoryInfo object for the device
		activityManager.getMemoryInfo(memoryInfo);
		// Available system memory in whole megabytes; 1048576 is 1024 × 1024 and the long division
		// drops any remainder.
		long availMem = memoryInfo.availMem / 1048576L;
		return (int)availMem;
	}
	public static void printMemoryStats(String tag) {
		// Native heap size, allocated and free amounts, each in kilobytes, labelled with tag.
		System.out.println("Memory for -- "+tag+" Memory:: " + Debug.getNativeHeapSize()/1024+" Used:: "+Debug.getNativeHeapAllocatedSize()/1024+" Free:: "+Debug.getNativeHeapFreeSize()/1024);
	}
	/**
	 * Builds the dialog on the calling thread, unlike showMessageBox, which posts to the UI
	 * thread; the OK button kills this app's own process.
	 */
	public static void internetOff() {
        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
        alertDialogbuilder.setTitle("Internet Connectivity Error");
        alertDialogbuilder.setMessage("No Internet Connectivity. Come back after reconnecting");
        alertDialogbuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              android.os.Process.killProcess(android.os.Process.myPid());
          }
        });
        alertDialogbuilder.show();
	}

	/**
	 * Posts a non-cancelable dialog to the UI thread with up to three buttons, each added only
	 * when its label is non-null and non-empty. A press is forwarded, on the GL thread, to the
	 * native onMessageButtonClick with the caller's responseHandler, tag and userDataHandler, plus
	 * index 1 for ok, 0 for cancel and 2 for other.
	 */
	public static void showMessageBox(final String title, final String msg,
			final String cancel, final String ok, final String other,
			final int tag, final long userDataHandler,
			final long responseHandler) {
		FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
			public void run() {
				// create a AlertDialog Builder class object
				Log.d("HJ Button", "showMessageBox title" + title + " msg="
						+ msg + " cancel=" + cancel + " ok=" + ok + " tag"
						+ tag + " userDataHandler=" + userDataHandler
						+ " responseHandler=" + responseHandler);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyFarm.sharedInstance());
				builder.setTitle(title);
				builder.setMessage(msg);
				// Back presses and outside touches do not dismiss the dialog, so it closes only
				// through a button and its callback.
				builder.setCancelable(false);
				// create the click listener for alert dialog box
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Log.d("HJ Button", "click");
						// The id received is the dialog's BUTTON_POSITIVE, BUTTON_NEGATIVE or
						// BUTTON_NEUTRAL constant rather than a position, and this switch maps
						// those constants onto the indices the native side receives.
						switch (id) {
						case DialogInterface.BUTTON_POSITIVE:
							// runOnGLThread moves the native callback off the UI thread that
							// handles the click and onto the GL thread.
							FamilyFarm.sharedInstance().runOnGLThread(
									new Runnable() {
										public void run() {
											onMessageButtonClick(responseHandler, tag,
													1, userDataHandler);
										}
									});
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							FamilyFarm.sharedInstance().runOnGLThread(
									new Runnable() {
										public void run() {
											onMessageButtonClick(responseHandler, tag,
													0, userDataHandler);
										}
									});
							break;
						case DialogInterface.BUTTON_NEUTRAL:

							FamilyFarm.sharedInstance().runOnGLThread(
									new Runnable() {
										public void run() {
											onMessageButtonClick(responseHandler, tag,
													2, userDataHandler);
										}
									});
							break;
						}
					}
				};
				if (ok != null && ok.length() > 0) {
					builder.setPositiveButton(ok, clickListener);
				}
				if (cancel != null && cancel.length() > 0) {
					builder.setNegativeButton(cancel, clickListener);
				}
				if (other != null && other.length() > 0) {
					builder.setNeutralButton(other, clickListener);
				}
				builder.show();
			}
		});
	}
	/**
	 * Shows a fixed reinstall message built on the calling thread; its OK button kills this app's
	 * own process.
	 */
	public static void linkError() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
		alertDialogBuilder.setTitle("Your Family Farm installation is crashed");
		alertDialogBuilder.setMessage("We are sorry for the inconvenience. "
				+ "Please uninstall Family Farm Seaside on your device first and"
				+ " reinstall again in Google Play.");
		alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              android.os.Process.killProcess(android.os.Process.myPid());
          }
        });
		alertDialogBuilder.show();
	}
	/**
	 * Posts a two-button dialog to the UI thread: the positive button opens url through openURL
	 * and the negative one only closes the dialog. Unlike showMessageBox, both labels are set even
	 * when empty, and nothing is reported back.
	 */
	public static void likeUsAlert(final String title, final String msg, final String url, final String ok, final String cancel) {
		FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyFarm.sharedInstance());
                builder.setTitle(title);
                builder.setMessage(msg);
                
                DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				openURL(url);
        			}
        		};

        		 DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
         			public void onClick(DialogInterface dialog, int id) {
         				
         			}
         		};
         		
        		builder.setNegativeButton(cancel, negativeButtonListener);
     			builder.setPositiveButton(ok, positiveButtonListener);
                
                builder.show();
            }
        });
	}
	public static void exitGame() {
        Log.i("", "HTTP:: Exit Game because of Maintence");      
        // Ends the app by killing its own process immediately, without finishing any activity
        // first.
        android.os.Process.killProcess(android.os.Process.myPid());    
	} 
	/**
	 * Implemented in native code; showMessageBox calls it on the GL thread with button index 0, 1
	 * or 2.
	 */
	public native static void onMessageButtonClick(long responseHandler,
			int tag, int buttonIndex, long userDataHandler);

	public static native String getNativeLocStr(String string);
	public static native boolean getCanPlay();
	
	/**
	 * Stores gamecrashed = true in the private savecrash preferences. commit writes synchronously,
	 * so the flag is on disk before this returns, even if the process dies right afterwards.
	 */
	public static void saveCrash() {
		Log.i("","Qaiser:: NFFUtils:: saveCrash");
		SharedPreferences pref = FamilyFarm.sharedInstance().getApplication().getSharedPreferences("savecrash", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("gamecrashed", true);
		edit.commit();
		
	}
	public static String getFileName() {
    // A random version-4 UUID string of 36 characters including hyphens, new on every call.
    return UUID.randomUUID().toString();
	}

	/**
	 * Returns an empty string on every call, whatever setIMEI stored.
	 */
	public static String getIMEI() {
		Log.i("NFFUtils","in getIMEI-0");
		return "";
	}
	/**
	 * With enabled false it stores an empty string and returns; otherwise it stores the telephony
	 * device id, with a null id mapped to an empty string before logging.
	 */
	public static void setIMEI(boolean enabled) {
		if(!enabled){
			sIMEI = "";
			return;
		}
		TelephonyManager telephonyManager = (TelephonyManager) FamilyFarm.sharedInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager==null)
			sIMEI = "";
		String IMEI = null;
		if(telephonyManager.getDeviceId()==null)
			sIMEI = "";
		IMEI = telephonyManager.getDeviceId();
		sIMEI = IMEI;

		if(sIMEI==null)
			sIMEI = "";

		Log.i("NFFUtils","imei = "+sIMEI);

	}
	/**
	 * Returns the first five characters of the subscriber id, which under the standard IMSI layout
	 * are the three-digit mobile country code followed by the first two digits of the network
	 * code. A missing, empty or shorter id returns an empty string instead.
	 */
	public static String getIMSI() {

		TelephonyManager telephonyManager = (TelephonyManager) FamilyFarm.sharedInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager==null)
		{
			return "";
		}
		String IMSI = null;
		IMSI = telephonyManager.getSubscriberId();
		if(IMSI==null || IMSI.equals("") || IMSI.length()<5)
		{
			return "";
		}
		Log.e("HJ:","imsi="+IMSI);
		Log.e("HJ:","code="+IMSI.substring(0, 5));
		return IMSI.substring(0, 5);
	}

	
	/**
	 * Reads the first line of /proc/meminfo, whose value is in kilobytes, and returns that number
	 * divided by 1024 as megabytes. Example: MemTotal: 3809468 kB parses to 3809468, and the int
	 * division by 1024 gives 3720. An IOException leaves totRam at 0, so the result is 0.
	 */
	public static int getTotalRAM() {
		RandomAccessFile reader = null;
		String load = null;
		DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
		double totRam = 0;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();

			// Get the Number value from the string
			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(load);
			String value = "";
			// The loop keeps overwriting value, so when the line holds several numbers only the
			// last one is used.
			while (m.find()) {
				value = m.group(1);
			}
			reader.close();

			totRam = Double.parseDouble(value);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The cast applies to totRam before the division, so this is int division and truncates.
		return (int) totRam / 1024;
	}

	public static boolean isGoogleConnected() {
		return FamilyFarm.sharedInstance().getChannel().isGoogleConnected();
	}


	public static String getSerialNumber() {
		return Identity.getSerialId();
	}

	public static String getAndroidId() {
		return Identity.getAndroidId();
	}
	
	/**
	 * Takes the leading digits of Identity.getTotalMemorySize and shifts right by 10, dividing by
	 * 1024; "4096000 kB" becomes 4096000, then 4000.
	 */
	public static long getRAMSize() {
		return getNumFromStr(Identity.getTotalMemorySize()) >> 10;
	}
	
	/**
	 * Leading digits of Identity.getCpuMaxFreq divided by 1000; "2400000" gives 2400.
	 */
	public static long getCPUFrequency() {
		return getNumFromStr(Identity.getCpuMaxFreq()) / 1000;
	}
	
	/**
	 * Parses only the run of decimal digits at the start of s, e.g. "1843200 kB" stops at the
	 * space and returns 1843200. Null, empty, or a string that begins with a non-digit returns 0;
	 * a digit run too long for a long makes parseLong throw NumberFormatException.
	 */
	private static long getNumFromStr(String s) {
		long num = 0;
		if (s != null && !s.isEmpty()) {
			int len = s.length();
			int i_end;
			for (i_end = 0; i_end < len; ++i_end) {
				// Subtracting '0' maps digit characters to 0-9; any other character lands outside
				// that range and ends the run.
				int n = s.charAt(i_end) - '0';
				if (n < 0 || n > 9) {
					break;
				}
			}
			if (i_end > 0) {
				num = Long.parseLong(s.substring(0, i_end));
			}
		}
		return num;
	}
	
	/**
	 * Reports native heap total, allocated and free in megabytes. The first division by 1024 is on
	 * a long, so it truncates before the double division; 10485760 bytes becomes 10240 and then
	 * 10.0, while 1500 bytes becomes 1 and then about 0.00098.
	 */
	public static String getMemoryInfo() {
		String s = "";
		double t, a, f;
		t = Debug.getNativeHeapSize() / 1024;
		t /= 1024;
		s += "Native Heap Total: " + t + "MB ";
		a = Debug.getNativeHeapAllocatedSize() / 1024;
		a /= 1024;
		s += "Alloc: " + a + "MB ";
		f = Debug.getNativeHeapFreeSize() / 1024;
		f /= 1024;
		s += "Free: " + f + "MB";
		return s;
	}
	public static void openWebView(String url, int pixelX, int pixelY, int width, int height) {
		Log.d(TAG, "open webViw");
		// Passes the URL and a rectangle given in pixels straight to the web view handler from
		// getWebViewHandler.
		FamilyFarm.sharedInstance().getWebViewHandler().displayWebView(url, pixelX, pixelY, width, height);
		
	}

	public static void destroyWebView() {
		Log.d(TAG, "destory webViw");
		FamilyFarm.sharedInstance().getWebViewHandler().removeWebView();
	}
	
	/**
	 * Compares the manufacturer against two substrings, case-sensitively; any exception, such as a
	 * null manufacturer, leaves the result false.
	 */
	public static boolean isDeviceKindle() {
		boolean isKindle = false;
		try {
			String manufacturer = android.os.Build.MANUFACTURER;
			if (manufacturer.contains("Amazon") || manufacturer.contains("Kindle Fire")) {
				isKindle = true;
			}
		} catch (Exception e) {
		}
		return isKindle;
	}
	
	public static String getDNSServersForCURL() {
		String servers = "";
		List<String> servlist = getDNSServersList();
		if (servlist != null && servlist.size() > 0) {
			for (int i = 0; i < servlist.size(); ++i) {
				servers += servlist.get(i);
				if (i + 1 < servlist.size()) {
					servers += ",";
				}
			}
		}
		
		return servers;
	}
	
	/**
	 * Returns the DNS servers of the active network as address strings, keeping only entries that
	 * pass isValidIPAddress. Below API 26, or when the connectivity service, the active network or
	 * its link properties are missing, it returns null rather than an empty list, so callers have
	 * to test for null.
	 */
	public static List<String> getDNSServersList() { 
		List<String> dnsServers = new ArrayList<String>(); 
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
			return null; 
		
		ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (cm == null) 
			return null; 
		
		Network activeNetwork = cm.getActiveNetwork(); 
		if (activeNetwork == null) 
			return null; 
    
		LinkProperties linkProperties = cm.getLinkProperties(activeNetwork); 
		if (linkProperties == null) 
			return null; 
		
		List<InetAddress> dnsServerList = linkProperties.getDnsServers();
		for (InetAddress server: dnsServerList) {
			String dnsServer = server.getHostAddress();
			// isValidateIPv6 rejects empty and non-hex sections, so compressed forms such as
			// fe80::1 and scoped ones ending in %wlan0 are dropped here.
			if (isValidIPAddress(dnsServer)) {
				dnsServers.add(dnsServer);
			}
		}
				
		return dnsServers; 
	}
	
	/**
	 * First entry of the DNS list, or an empty string when the list is null or empty.
	 */
	public static String getFirstDNSServer() {
		String server = "";
		
		List<String> dnsServerList = getDNSServersList();
		if (dnsServerList != null && dnsServerList.size() > 0) {
			server = dnsServerList.get(0);
		}
		return server;
	}
	
	/**
	 * Cancels each alarm scheduled through this class using its stored PendingIntent. The list is
	 * not emptied, so a later call cancels the same intents again alongside any new ones.
	 */
	public static void cancelAndClearNotifications() {
        System.out.print("Notification:: Cancel Notification");
		for(int i=0;i<listPendingIntent.size();i++){
			mAlarmManager.cancel(listPendingIntent.get(i));
		}
	}
	
	/**
	 * Schedules a one-shot RTC_WAKEUP alarm that broadcasts to NotificationCenter after
	 * timeInSeconds seconds, with message in the message extra; "3600" sets it to now plus 3600000
	 * ms. A non-numeric string makes parseInt throw NumberFormatException before anything is
	 * scheduled.
	 */
	public static void scheduleLocalNotifications(String timeInSeconds, String message) {
		int delaySeconds = Integer.parseInt(timeInSeconds);
		System.out.println("Notification:: junaid in scheduleLocalNotifications " + delaySeconds+ "and message is" +message);

		FamilyFarm c = FamilyFarm.sharedInstance();
		mAlarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(c, NotificationCenter.class);
        intent.putExtra("message", message);
        intent.setComponent(new ComponentName(c, NotificationCenter.class));
        // A fresh request code from notificationCount keeps alarms with identical intents
        // separate, since PendingIntents with the same request code and intent would be merged and
        // FLAG_UPDATE_CURRENT would overwrite the earlier extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, notificationCount++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        listPendingIntent.add(pendingIntent);
		Date time = Calendar.getInstance().getTime();
		time.setHours(0);
		time.setMinutes(2);
		time.setSeconds(2);
		System.out.println("junaid going to set notifications");
		// The 1000L makes the multiplication long, so large delays do not overflow; 3000000
		// seconds is 3 billion ms, which is past the int maximum of about 2.1 billion.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, pendingIntent);
	}
	
	
	/**
	 * Same scheduling as scheduleLocalNotifications, with notiType added as a noti_type extra next
	 * to the message.
	 */
	public static void scheduleLocalNotificationsNew(String timeInSeconds, String message,String notiType) {
		int delaySeconds = Integer.parseInt(timeInSeconds);
		System.out.println("Notification:: junaid in scheduleLocalNotifications " + delaySeconds+ "and message is" +message);

		FamilyFarm c = FamilyFarm.sharedInstance();
		mAlarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(c, NotificationCenter.class);
		intent.putExtra("message", message);
		intent.putExtra("noti_type", notiType);

		intent.setComponent(new ComponentName(c, NotificationCenter.class));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c, notificationCount++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		listPendingIntent.add(pendingIntent);
		Date time = Calendar.getInstance().getTime();
		time.setHours(0);
		time.setMinutes(2);
		time.setSeconds(2);
		System.out.println("junaid going to set notifications");
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000L, pendingIntent);
	}
	
	public static boolean checkIfAvailable(int param) {
		System.out.println("checkIfAvailable called");
		return true;
	}
	
	public static boolean deleteFileAtPath(String param) {
		System.out.println("deleteFileAtPath called");
		return true;
	}
	
	public static char []  getTimeStringFromTimeStamp(double param)
	{
		System.out.println("getTimeStringFromTimeStamp "+param);
		String str = "Test String";
		return str.toCharArray();
	}
	
	/**
	 * Absolute path of the external storage root, returned as a char array.
	 */
	public static char[] getDocumentPath() {
		File file  = Environment.getExternalStorageDirectory();
        String path = file.getAbsolutePath();
		System.out.println("getDocumentPath called");
		return path.toCharArray();
	}
	
	public static String timeFormatted(int param) 
	{
		System.out.println("timeFormatted called");
		return "Test String";
	}
	
	public static float getTimeDifference(int param ) {
		System.out.println("getTimeDifference called");
		return 1.0f;
	}
	
	public static String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}
	public static String getDeviceOS() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Tests existence by opening the asset and closing it at once; any exception from open,
	 * whatever the cause, is reported as a missing file.
	 */
	public static boolean isFileExistInApkAssets(String fileName)
	{
		AssetManager assets = FamilyFarm.sharedInstance().getAssets();
		boolean isExist = false;
		try {
			InputStream inputStream = assets.open(fileName);
			inputStream.close();
			isExist = true;
		} catch (Exception e) {
			isExist = false;
			Log.e("FFS-FILE","File " + fileName + " not existed in assets");

		}
		return isExist;
	}
	public static boolean printCurrentTime() {
		
		System.out.println("printCurrentTime called");
		return true;		
	}

	/**
	 * Rebuilds url through the multi-argument URI constructor, which quotes illegal characters;
	 * the result is only printed, and the intent is built from url as given, so this step decides
	 * only whether URL and URI accept the string. Returns true once startActivity has been called;
	 * a malformed URL, a URI syntax error or no app to handle the view gives false.
	 */
	public static boolean openURL(String url)
	{
		boolean bOk = false;
		URL u;
		try {
			System.out.println("openURL called001");
			u = new URL(url);
			URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
			URL encodedUrl = uri.toURL();
			System.out.println(encodedUrl.toString());

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			FamilyFarm.sharedInstance().startActivity(intent);
			System.out.println("openURL called");
			bOk = true;

		}catch (android.content.ActivityNotFoundException anfe) {

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (URISyntaxException e) {

			e.printStackTrace();
		}

		return bOk;
	}

	/**
	 * Posts the copy to the UI thread and returns true straight away, before the text is set; a
	 * null string leaves the clipboard unchanged.
	 */
	public static boolean copyToClipBoard(final String pszStr) {
		FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
			public void run() {
				Log.i("","Qaiser:: NFFUtils copyToClipBoard runnable");
				ClipboardManager clipBoard = (ClipboardManager)
						FamilyFarm.sharedInstance().getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipBoard != null) {
					if (null != pszStr) {
						clipBoard.setText(pszStr);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Reads the clipboard on the calling thread; a null text result becomes an empty string.
	 */
	public static String getClipBoardText(){
    	Log.i("NFFUtils", "Qaiser:: NFFUtils getClipBoardText start");
       ClipboardManager cm = (ClipboardManager) FamilyFarm.sharedInstance().getSystemService(Context.CLIPBOARD_SERVICE);
       CharSequence text = cm.getText();
       String clip = text == null ? "" : text.toString();
       Log.i("NFFUtils", "Qaiser:: NFFUtils getClipBoardText "+clip);

       return clip;
	}
	    /**
	     * versionName of this package, or an empty string when the package lookup throws.
	     */
	    public static String getMajorVersionString() {
	    	String sVal = "";
	        try {
	            Activity activity = FamilyFarm.sharedInstance();
	            sVal = activity.getPackageManager().getPackageInfo
	                    (activity.getPackageName(), 0).versionName;

	        } catch (PackageManager.NameNotFoundException e) {
	        }

	        return  sVal;
	    }
	    
	public static String getVersionString() {
		System.out.println("getVersionString called");
		String sVal = null;
		try {
			Activity activity = FamilyFarm.sharedInstance();
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo
					(activity.getPackageName(), 0);
			sVal =packageInfo.versionName + "."
					+ packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("NFFUtils", "Qaiser:: NFFUtils::getVersionString Version Key Exception"+e.getMessage());
		}
		return sVal;
	}
	
	/**
	 * The application label from the package manager, or unknown when the application info lookup
	 * throws.
	 */
	public static String getAppName() {
        Activity activity = FamilyFarm.sharedInstance();
        final PackageManager pm = activity.getPackageManager();
        ApplicationInfo ai = null;
        try
        {
            ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (final PackageManager.NameNotFoundException e) {}

        return (String) ((ai != null) ? pm.getApplicationLabel(ai) : "unknown");
   	}
	
	/**
	 * Starts an ACTION_SEND intent with one recipient, a subject and body as extras; returns false
	 * only when no activity handles it, and sending is left to that app.
	 */
	public static boolean sendEmail(String subject,String text,String toAddress) {
		
		try {
			Activity activity = FamilyFarm.sharedInstance();
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { toAddress });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			emailIntent.setType("plain/text");
			activity.startActivity(emailIntent);
			return true;
		} catch (android.content.ActivityNotFoundException anfe) {
			return false;
		}
	}
	
	/**
	 * Only on devices reporting the telephony feature, opens an SMS compose screen through the
	 * sms: scheme with the body preset. Returns false without telephony or when no activity
	 * handles the intent; the message is not sent by this code.
	 */
	public static boolean sendSMS(String msg) {

		Activity activity = FamilyFarm.sharedInstance();
		try {

			if (activity.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_TELEPHONY)) {

				Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
				smsIntent.putExtra("sms_body", msg); 
				smsIntent.setData(Uri.parse("sms:")); 

				activity.startActivity(smsIntent);

				return true;
			}
		} catch (android.content.ActivityNotFoundException anfe) {
		}

		return false;
	}
	public static char[] getLanguage() {
		System.out.println("getLanguage called");
		return "en".toCharArray();
	}

	public static boolean playMusicEnv() {
		System.out.println("playMusicEnv called");
		return true;
	}

	public static boolean pauseMusicEnv() {
		System.out.println("pauseMusicEnv called");
		return true;
	}
	public static boolean resumeMusicEnv() {
		System.out.println("resumeMusicEnv called");
		return true;
	}
	public static boolean stopMusicEnv() {
		System.out.println("stopMusicEnv called");
		return true;
	}
	public static boolean submitAchievement(String identifier,float percentage ) {
		System.out.println("submitAchievement called");
		return true;
	}
	
	/**
	 * Measures text the way the Cocos2dxBitmap helpers lay it out: the string goes through
	 * refactorString, is split into lines that fit within nDimension pixels, and the result is the
	 * widest line width and the total height joined by a plus sign. Example: three lines, the
	 * widest 120.5 wide, with a font height of 20 give 120.5+60. Non-numeric size strings make
	 * parseInt throw.
	 */
	public static String getActualContentSize(final String contentStr,final String fontName,final String fontSize,final String dimension ) {
		int nFontSize = Integer.parseInt(fontSize);
		int nDimension = Integer.parseInt(dimension);
		String refactoredString = Cocos2dxBitmap.refactorString(contentStr);
        Paint paint = Cocos2dxBitmap.newPaint(fontName, nFontSize, 3);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        
        // Line height is the full span from the top to the bottom font metric, the same height
        // splitString computes.
        int fontHeight = (int)Math.ceil(fm.bottom - fm.top);
        String[] lines = splitString(refactoredString, nDimension, paint);
        float maxContentWidth = 0.0f;
        float temp;
        for (int i = 0; i < lines.length; i++) {
            temp = paint.measureText(lines[i]);
            if(temp > maxContentWidth){
            	maxContentWidth = temp;
            }          
        }
        return maxContentWidth+"+"+lines.length * fontHeight;
	}
	    

	/**
	 * Splits on newlines, then, when maxWidth is non-zero, replaces each line wider than maxWidth
	 * with the pieces from divideStringWithMaxWidth and keeps lines that fit. With maxWidth 0 only
	 * the newline split is returned. String.split drops trailing empty strings, so trailing
	 * newlines add no lines.
	 */
	private static String[] splitString(String content, int maxWidth, Paint paint) {
        String[] lines = content.split("\\n");
        
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int fontHeight = (int)Math.ceil(fm.bottom - fm.top);

        if (maxWidth != 0) {
            List<String> strList = new LinkedList<String>();
            for (String line : lines) {
                int textWidth = (int)Math.ceil(paint.measureText(line));
                if (textWidth > maxWidth) {
                    List<String> divideStr = Cocos2dxBitmap.divideStringWithMaxWidth(line, maxWidth, paint);
                    strList.addAll(divideStr);
                } else {
                    strList.add(line);                
                }
            }
            
            lines = new String[strList.size()];
            strList.toArray(lines);
        }
        
        return lines;
    }
	
	public static void uploadInstallEvent(final String strExtra) {
		// This and the next three methods forward their arguments unchanged to the matching method
		// of the object from getChannel.
		FamilyFarm.sharedInstance().getChannel().uploadInstallEvent(strExtra);
	}
		
	public static void uploadUpdateEvent(final String strExtra) {
		FamilyFarm.sharedInstance().getChannel().uploadUpdateEvent(strExtra);
	}
	
	public static void uploadRegistrationEvent() {
		FamilyFarm.sharedInstance().getChannel().uploadRegistrationEvent();
	}
	
	public static void uploadPurchaseEvent(double revenue, String currency) {
		FamilyFarm.sharedInstance().getChannel().uploadPurchaseEvent(revenue, currency);
	}

	public static void showPlusOneButton(final String url, int x, int y) {
	}
	public static void hidePlusOneButton() {
	}
	public static void killApp() {
		// Kills this app's process immediately; no code after the call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns brightness from 0.0 to 1.0. A window value of -1 means the window has no override
	 * and follows the system, so the system setting, stored as 0-255, is read and scaled; 128
	 * gives about 0.502. Otherwise the window's own override is returned as is, and an unreadable
	 * system setting falls back to 1.0.
	 */
	public static float getBrightness() {
		float nBright = 1.0f;
		Activity activity = FamilyFarm.sharedInstance();
		WindowManager.LayoutParams layout = activity.getWindow().getAttributes();

		if(layout.screenBrightness == -1) {
			try {
				
					nBright = (float)android.provider.Settings.System.getInt (  activity.getContentResolver(),  android.provider.Settings.System.SCREEN_BRIGHTNESS );
					
				 
				 nBright /= 255.0f;
			} catch (Settings.SettingNotFoundException e) {
			  Log.e("Error", "Cannot access system brightness");
			  e.printStackTrace();
			  nBright = 1.0f;
			}
		}
		else {
			Log.i("AdjustBright", "in getBrightness-1: " + layout.screenBrightness);
			nBright = layout.screenBrightness;
		}
		Log.i("AdjustBright", "in getBrightness-2: " + nBright);
		return nBright;
	}

	public static void setBrightness(float value) {
	}
	public static long getAvailableSpaceInBytes() {
        // Bytes usable by this app on the partition of the data directory; getUsableSpace accounts
        // for write permissions, so it can be lower than the raw free space.
        long availableSpace = Environment.getDataDirectory().getUsableSpace();
        Log.d("AvailableSpace", "path = " + Environment.getDataDirectory().getAbsolutePath());
        Log.d("AvailableSpace", "free sapce = " + availableSpace);
        return availableSpace;
    }
	public static void onKeyBackDown() {
		// Calls the activity's exitGame, not the static exitGame of this class.
		FamilyFarm.sharedInstance().exitGame();
	}
	public static void checkPendingReceipt() {
		// Runs the activity's receipt check on the UI thread; this method returns before the check
		// has run.
		FamilyFarm.sharedInstance().runOnUiThread(new Runnable() {
            public void run() {
				FamilyFarm.sharedInstance().checkPendingReceipt();
			}
		});

	}
	
	public static void recordPurchaseHistory(final String receiptList, final String receiptItemFilePath) {
		FamilyFarm.sharedInstance().recordPurchaseHistory(receiptList, receiptItemFilePath);

	}
	public static String getDeviceGAID() {
		// Advertising id from the tracking handler, with null replaced by an empty string.
		String gcid = FamilyFarm.sharedInstance().getTrackingHandler().getAdId();
		if(gcid == null) {
			gcid = "";
		}
		Log.d("GAID", " gcid = " + gcid);
		return gcid;
	}

	/**
	 * Reads the whole file in 1024-character chunks using the platform default charset; the 1000
	 * is only the buffer's starting capacity, and it grows as needed.
	 */
	public static String loadFileAsString(String filePath)
			throws java.io.IOException
	{
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(
				new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}
	/**
	 * Keeps the first 17 characters of the wlan0 sysfs address file, the length of six two-digit
	 * hex groups with five colons (6 × 2 + 5 = 17), which drops the trailing newline. Returns null
	 * when the file cannot be read.
	 */
	public static String getMacAddressByFile() {

		String macAddr = null;
		try {
			macAddr =  loadFileAsString("/sys/class/net/wlan0/address" )
					.substring(0,17);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return macAddr;
	}

	/**
	 * Returns the first IPv4 address that is neither loopback nor link-local, in interface
	 * enumeration order, or null when none exists or a SocketException occurs.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}

	/**
	 * Finds the interface that owns the local IPv4 address and formats its hardware address with
	 * byte2hex; a missing address, interface or hardware address, or any exception, leaves the
	 * result null.
	 */
	public static String getLocalMacAddressFromIp() {
		String strMacAddr = null;

		try {
			String ip = getLocalIpAddress();
			Log.i("Mac-IP", "ip = "+ip);
			if (ip!=null) {
				InetAddress localInetAddress = InetAddress.getByName(ip);
				// Get NetworkInterface for the current IP
				NetworkInterface ne = NetworkInterface.getByInetAddress(localInetAddress);

				if(ne == null)
					Log.i("Mac-IP", "ne is null");
				else{
					byte[] macAddress = ne.getHardwareAddress();

					if(macAddress == null)
						Log.i("Mac-IP","mac is null");
					else{
						Log.i("Mac-IP","mac = "+new String(macAddress));
						strMacAddr = byte2hex(macAddress);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMacAddr;
	}


	/**
	 * Formats bytes as lower-case two-digit hex groups joined by colons, so {0x0A, 0xFF, 0x00}
	 * gives 0a:ff:00. Callers must pass at least one byte: on an empty array deleteCharAt(-1)
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length);
		String tmp = "";
		for (byte value : b) {
			// mask to an unsigned value before formatting as hex
			tmp = Integer.toHexString(value & 0xFF);
			// Single-digit results get a leading zero, so 0x0A becomes 0a and every group stays
			// two characters wide.
			if (tmp.length() == 1) {
				sb.append("0").append(tmp).append(":");
			} else {
				sb.append(tmp).append(":");
			}
		}
		// Removes the colon appended after the last group.
		sb.deleteCharAt(sb.length() - 1);
		return String.valueOf(sb);
	}

	public static String getCountryCode() {
		// Country of the locale in the current resource configuration, usually a two-letter code;
		// getCountry gives an empty string when the locale has no country.
		String countryCode =  FamilyFarm.sharedInstance().getResources().getConfiguration().locale.getCountry();
		if(countryCode == null) {
			countryCode = "";
		}
		Log.d("getCountryCode", "country code = " + countryCode);
		return countryCode;
	}

	/**
	 * Computes an HMAC-SHA256 of baseString keyed by secret, both encoded as UTF-8, and returns it
	 * in Base64. Base64.DEFAULT wraps its output, so the 32-byte MAC becomes 44 characters
	 * followed by a newline. Any failure leaves the result as an empty string.
	 */
	public static String GenerateSha256(String secret, String baseString) {
		String result = "";
		try {
			Mac sha256Hmac = Mac.getInstance("HmacSHA256");

			SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
			sha256Hmac.init(secretKey);

			result = Base64.encodeToString(sha256Hmac.doFinal(baseString.getBytes("UTF-8")),Base64.DEFAULT);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		Log.i(""," GenerateSha256 result "+result);
		return result;
	}


	public static void nativeCrashed() {
		// Always throws an unchecked RuntimeException, so nothing after a call to this runs unless
		// the caller catches it.
		throw new RuntimeException("This is a crash");
	}

	/**
	 * Percent-encodes text as UTF-8. Uri.encode treats its second argument as the characters to
	 * leave alone, so those in unSafe stay unencoded; "a b/c" with "/" gives a%20b/c.
	 */
	public static String urlEncoding(String text, String unSafe) {
		String encoding;
		try {
			encoding = Uri.encode(text, unSafe);
		} catch (Exception e) {
			throw new RuntimeException("Broken VM does not support UTF-8");
		}
		return encoding;
	}

	public static native void setOpenUrl(String url);

	public static void gotoAppMarket() {
		Uri uri = Uri.parse("market://details?id=" + FamilyFarm.sharedInstance().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FamilyFarm.sharedInstance().startActivity(intent);
	}

	/**
	 * Copies dirPath + fileName byte for byte into the public Downloads directory under the same
	 * name. dirPath is concatenated directly, so it must end with a separator. Any IOException
	 * returns false.
	 */
	public static Boolean saveDumpImage(String dirPath, String fileName) {
		String srcPath = dirPath + fileName;
		try {
			InputStream in = new FileInputStream(srcPath);
			OutputStream out = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					+ "/" + fileName);
			byte[] buf = new byte[1024];
			int numRead;
			while ((numRead = in.read(buf)) > 0) {
				out.write(buf, 0, numRead);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Moves every file in dirPath whose name contains FFSDumpFile_ into Downloads: each is copied
	 * by saveDumpImage and deleted only when that copy returned true. When getPermission returns
	 * false the method returns here, and the callback does nothing further.
	 */
	public static void saveDumpInfoToUserFolder(final String dirPath) {
		PermissionUtil permissionUtil = PermissionUtil.INSTANCE;
		if (!permissionUtil.getPermission("android.permission.WRITE_EXTERNAL_STORAGE",
			new PermissionRequestCallback() {
				@Override
				public void onPermissionGranted(boolean isGranted) {
				}
		})) {
			return;
		}
		try {
			File dir = new File(dirPath);
			if (dir.exists()) {
				// list returns null when dirPath cannot be listed; the resulting exception is
				// absorbed by the catch below, and no file is moved.
				String[] fileNames = dir.list();
				for (int i = 0; i < fileNames.length; i++) {
					if (fileNames[i].contains("FFSDumpFile_")) {
						File dumpFile = new File(dirPath, fileNames[i]);
						// remove the dump once it has been copied to downloads
						if (saveDumpImage(dirPath, fileNames[i])) {
							dumpFile.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getIPByHostName(String url) {
		String result = "";
		try {
			String host = new URL(url).getHost();
			String hostAddress = InetAddress.getByName(host).getHostAddress();
			result = host + ":443:" + hostAddress;
			result = result + "_" + host + ":80:" + hostAddress;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Context getContext() {
		return FamilyFarm.sharedInstance();
	}

	public static boolean unzip(String source, String destination) {
		return Decompress.unzip(source, destination);
	}

	public static boolean copyFile(String src, String dst) {
		return FilesCopyManager.copyFileOrDir(src, dst);
	}

	/**
	 * Names directly under path in the APK assets; an IOException leaves the empty array, so that
	 * failure never yields null.
	 */
	public static String[] listAssetsContents(String path) {

		String [] list = new String[0];
		AssetManager mgr = FamilyFarm.sharedInstance().getAssets();
		try {
			list = mgr.list(path);
		} catch (IOException e) {
			Log.e("NFFUtils", "listAssetsContents", e);
		}

		return list;
	}

	public static boolean isValidateIPv4(String in) {

		String []  sec = in.split("\\.", -1);

		for (String s: sec) {
			if (s.length()==0 || s.length() > 3) { // section length must be 1-3
				return false;
			}

			if (s.charAt(0) == '0' && s.length() != 1) { // no leading 0
				return false;
			}

			char []  chars = s.toCharArray();

			for (char c : chars) {
				if (!Character.isDigit(c)) { // Error: section includes a non digit character
					return false;
				}
			}

			if (Integer.parseInt(s) > 255) { // value of section is out of the limit (0-255)
				return false;
			}
		}

		return true;
	}

	/**
	 * Accepts colon-separated sections of one to four hex digits. Limit -1 keeps empty sections,
	 * so forms with ::, or with a leading or trailing colon, fail; fe80:0:0:0:1:2:3:4 passes and
	 * fe80::1 does not.
	 */
	public static boolean isValidateIPv6(String ipv6) {

		String[] sec = ipv6.split(":", -1);

		for (String s: sec) {
			if (s.length()==0 || s.length() > 4) { // section length must be 1-4
				return false;
			}

			char[] chars = s.toCharArray();

			String validchars = "0123456789abcdefABCDEF";

			for (char c : chars) {
				if (validchars.indexOf(Character.valueOf(c)) == -1) { // Error: section includes a non hex character
					return false;
				}
			}
		}

		return true;
	}

	public static boolean isValidIPAddress(String ip) {
		// A string without separators is judged as a single section by each check, so 255 passes
		// as IPv4 and ff passes as IPv6.
		return isValidateIPv4(ip) || isValidateIPv6(ip);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public  void print()
	{

		System.out.println("print called");
		System.out.println("Testtttttt");

	}

	/**
	 * Scans the running processes and stores the pid of the last one whose first package name
	 * contains the app's package prefix. appPID keeps its old value when the list is null or
	 * nothing matches.
	 */
	public static void getAppPID(){
		ActivityManager am=(ActivityManager)FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
		if(procInfoList == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : procInfoList) {
			if(procInfo.pkgList[0].contains("com.obterex.familyfarm")){
				appPID = procInfo.pid;
			}
		}
	}

	public static String getExtraDeviceInfo() {
		// One line of label: value pairs built from Identity getters plus the API level.
		return "arch:"+Identity.getArch()+", versionCode: "+Identity.getVersionCodeNum()+", APIlevel: "+Build.VERSION.SDK_INT+", CPUrate: "+Identity.getCpuMaxFreq() +", RAMsize: "+Identity.getRamMaxSize()+", heapsize: "+Identity.getHeapSize();
	}

	public static String getAppPerformanceUsage() {
		return null;
	}

	/**
	 * Queries memory for appPID, so getAppPID has to run first; until it finds a match, the query
	 * is made for pid 0. Before KitKat it reports total private dirty memory, otherwise PSS minus
	 * private clean memory. The values are in kilobytes, and int division by 1024 truncates to
	 * whole megabytes: 153600 − 10240 = 143360 kB gives 140.0.
	 */
	public static float getAppRAMUsage(){
		ActivityManager am=(ActivityManager)FamilyFarm.sharedInstance().getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] {appPID});
		float mem = 0;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			mem = memoryInfo[0].getTotalPrivateDirty() / 1024;
		}else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			mem = (memoryInfo[0].getTotalPss() - memoryInfo[0].getTotalPrivateClean()) / 1024;
		}else {
			mem = (memoryInfo[0].getTotalPss() - memoryInfo[0].getTotalPrivateClean()) / 1024;
		}
		Log.i("mems"," = , mem11 "+mem + ", mem12 "+memoryInfo[0].getTotalPss() + ", mem13 "+memoryInfo[0].getTotalPrivateDirty());
		return mem;
	}

	/**
	 * This and setDeepLinkParams are implemented in native code and receive their arguments
	 * unchanged.
	 */
	public static native void setPerformResumeLightLoad(boolean enabled);

	public static native void setDeepLinkParams(String deepLinkString, String extraString);

	public static void saveLogCat(final String saveFileDir){
	}

	public native void testNative();

}

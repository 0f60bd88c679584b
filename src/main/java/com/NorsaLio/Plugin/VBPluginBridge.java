/*
 * Activity built on AndroidNativeBridge that hands device, build and launch details to callers
 * through plain public methods. onCreate reads the Publish and Country manifest meta-data into the
 * public/QA flags and country code that IsPubService, GetCountryCode and PartyTrackEvent read
 * later, and starts PartyTrack tracking when the country is TH. gameRegId is refreshed from the
 * data URI of the launch intent and of each intent delivered through onNewIntent. Other methods
 * query Build, connectivity or the advertising ID on demand, open the package installer, or
 * schedule a relaunch and exit the process.
 */
package com.NorsaLio.Plugin;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.androidnative.AndroidNativeBridge;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import it.partytrack.sdk.Track;

import java.io.File;

@SuppressLint("NewApi")
public class VBPluginBridge extends AndroidNativeBridge {        
    public static final String TAG = VBPluginBridge.class.getSimpleName();    


    
    /**
     * Both flags start true, but onCreate reassigns them from the Publish meta-data.
     */
    private boolean             mIsPublic = true;  
    private boolean             mIsQA     = true;
    /**
     * Empty until GetAdvertID stores a fetched ID here, which later calls reuse.
     */
    private String              mAdvertId = "";
    private String              mCountryCode = "KR";
    /**
     * Static, so it is shared by every instance, and the shown code only ever sets it to true.
     */
    public static boolean       mIsTH = false;

    // Taken from the "gameRegId" query parameter of the launch intent's data URI
    private String              gameRegId = "";
    
    private static final int    REQUEST_CODE_LOCATION = 2;    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String strPub = "";
        String strCountry = "";

        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if( ai != null ){
                strPub = ai.metaData.getString("Publish");
                strCountry = ai.metaData.getString("Country");
                mCountryCode = strCountry;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Error can't get ai");
        }
           
        // "pub" makes the build public only, "qa" makes it QA only, and any other value clears
        // both flags.
        if( strPub.compareTo("pub") == 0 ){
            mIsPublic = true;
            mIsQA = false;
        }else
        if( strPub.compareTo("qa") == 0 ){
            mIsPublic = false;
            mIsQA = true;
        }else {
            mIsPublic = false;
            mIsQA = false;
        }

        if( strCountry.compareTo("TH") == 0 ){
            mIsTH = true;            
        }
        if( getIntent() != null) {
            _get_gf_game_reg_id(getIntent());
        }        
                
        if( mIsTH ){
            // PartyTrack is only started for the TH build
            Track.start(getApplicationContext(), 0,"YOUR_PARTYTRACK_APP_KEY");
        }
        
        Log.d("AndroidNative", "onCreate");
    }

    /**
     * Kept as a field because the Runnable posted by InstallAPK reads it when it runs on the UI
     * thread.
     */
    File file = null;
    
    public void InstallAPK( String dir, String fileName ){
    	 file = new File(dir,fileName);

    	 runOnUiThread(new Runnable()
         {                             
             public void run()
             {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                
                startActivity(intent);
             }
         }); //end of runOnUiThread();
    }    
    
    public String GetAdvertID(){
        // A cached ID longer than 10 characters is returned without a new query; the "-"
        // placeholder has length 1, so it is fetched again on the next call.
        if( mAdvertId != null && mAdvertId.length() > 10 ){
            return mAdvertId;
        }

        try {
            mAdvertId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId(); 
            if (mAdvertId == null || mAdvertId.length() < 1) { 
            	mAdvertId = "-";
            } 
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        Log.d("AndroidNative", "mAdvertId : " + mAdvertId);
        return mAdvertId;        
    }
    
    public String GetCountryCode(){
        return mCountryCode;
    }
    
    public boolean IsPubService(){
        return mIsPublic;
    }
    
    public void AppRestart() {
        Log.i(TAG, "restarting app");
        Context context = getBaseContext();
        Intent restartIntent = context.getPackageManager().
          getLaunchIntentForPackage(context.getPackageName());
        // Wraps the package's launch intent so the alarm can start the app again after this
        // process is gone.
        PendingIntent intent = PendingIntent.getActivity
            (context, 0, restartIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Fires 333 ms after now, long enough for System.exit to end the process first; the alarm
        // is held by the system, so it still fires.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 333, intent);
        System.exit(2);
    }

    public String GetProduct(){
        return android.os.Build.PRODUCT;
    }
    
    public String GetBoard(){
        return android.os.Build.BOARD;
    }
    
    public boolean IsWifiConnect(){
        boolean result = false;
        ConnectivityManager conManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conManager.getActiveNetworkInfo();
        // Only the network type is checked, not whether it is connected; the log line reports the
        // connected state separately.
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI)
            result = true;
        
        Log.d("AndroidNative", "IsWifiConnect : " + (ni != null && ni.isConnected()));            
        return result;
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("AndroidNative", "onNewIntent");    
        
        _get_gf_game_reg_id(intent);

        super.onNewIntent(intent);
    }

    public String GetGFGameRegId()
    {
        return gameRegId;
    }
    

    /**
     * Reads the "gameRegId" query parameter from the intent's data URI, if any.
     * 
     * @param currentIntent - The intent to read the data URI from.
     */
    void _get_gf_game_reg_id(Intent currentIntent) {
        Uri embedded_data_uri = currentIntent.getData();
        if (embedded_data_uri != null) {
            // If the URI has no gameRegId parameter, this stores null; an intent with no data URI
            // keeps the previous value.
            gameRegId = embedded_data_uri.getQueryParameter("gameRegId");
        }

        Log.d("AndroidNative", "gameRegId: " + gameRegId);
    }
    
    public void PartyTrackEvent( int eventCode )
    {
        // Gated on the same TH flag that decides whether Track.start ran in onCreate.
        if( mIsTH ){
            Track.event(eventCode);
        }
    }    
    
}

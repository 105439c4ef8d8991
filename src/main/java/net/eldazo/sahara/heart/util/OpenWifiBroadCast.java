/*
 * Reacts to Wi-Fi network-state broadcasts by uploading archived data files. An upload starts only
 * when the Wi-Fi network reports CONNECTED, ConnectivityManager has an available active network,
 * and the "neurosky" preferences hold a non-empty user_name. upLoadS3 first builds one version
 * string from the app, BLE library, EKG algorithm and stored firmware and hardware versions. It
 * then starts five threads with no ordering or joining between them. Four send every file of one
 * Archive subfolder to Upload.upload2PHPServer with a category tag, and one sends userPro.txt. All
 * threads share the preference object and the serial and version values captured before they
 * start.
 */
package net.eldazo.sahara.heart.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.neurosky.algorithm.TGLibEKG;
import com.neurosky.ble.TGBleManager;

import java.io.File;

public class OpenWifiBroadCast extends BroadcastReceiver {
	static final String TAG_MAIN = "OpenWifiBroadCast";
	
	/**
	 * Reassigned in both onReceive and upLoadS3; the upload threads read user_name from it while
	 * they run.
	 */
	SharedPreferences share;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){  
	        Parcelable parcelableExtra = intent  
	                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
	        if (null != parcelableExtra) {  
	        	
	            NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
	            NetworkInfo.State networkState = networkInfo.getState();  
	            // Only CONNECTED starts an upload; states such as CONNECTING or DISCONNECTED do
	            // nothing.
	            boolean isConnected = networkState == NetworkInfo.State.CONNECTED;  
	            System.out.println("isConnected:"+isConnected);  
	            if(isConnected){  
	                // A second check through ConnectivityManager; when it fails, the user sees a
	                // short toast instead.
	                if(isNetworkConnected(context)){
	                	share = context.getSharedPreferences("neurosky", Context.MODE_PRIVATE);
	    				String name=share.getString("user_name", "");
	    				// A missing user_name gives "" and skips the upload.
	    				if(!"".equals(name)){
	    					upLoadS3(context);
	    				}
	                }else{
		                Toast.makeText(context, "has no net", Toast.LENGTH_SHORT).show();
	                }
	            }  
	        }  
	    }  
		
}	
	/**
     * 判断网络是否连接
     * 
     * @param context
     * @return
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise returns
        // that network's isAvailable.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
	public void upLoadS3(final Context context){
    	Log.i(TAG_MAIN, "Start upLoad2S3");
    	// Stops before reading preferences or starting threads when no external storage is
    	// mounted.
    	if(getSDPath() == null){
    		return;
    	}
    	share = context.getSharedPreferences("neurosky", Context.MODE_PRIVATE);
		
    	//FW, BLE, algo, firmware,hardware
		String fwStr = share.getString("FW_Version", "");
		String hwStr = share.getString("HW_Version", "");
		
		TGBleManager tgbleManager = TGBleManager.getInstance();
		// Concatenating with "" turns the library version into a String.
		String bleStr= "" + TGBleManager.getVersion();
		String code= tgbleManager.getHwSerialNumber();
		
		//getversion
		TGLibEKG myTGLibEKG = new TGLibEKG(25);
		String algoStr = "" + myTGLibEKG.getVersion();
		
		PackageManager pm =  context.getPackageManager();// 获得PackageManager对象  
        PackageInfo pi = null;  
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // versionName of this package, read from PackageManager.
        String versionName = pi.versionName; 

        // Fields are joined by hyphens in a fixed order: app version, BLE library, algorithm,
        // firmware, then hardware.
        final String version =versionName+"-"+bleStr+"-"+algoStr+"-"+fwStr+"-"+hwStr;
		Thread upLoadPED=new Thread(){
			@Override
			public void run() {
				Log.i(TAG_MAIN, "start upload PEDData");
				// Each thread creates its own Upload instance.
				Upload upload=new Upload(context);
				String path=getSDPath()+"/neurosky/Archive/PEDData/";
				File file=new File(path);
				if(file.exists()){
					File [] f=file.listFiles();
					if(f.length>0){
						// Visits every entry of the folder, index 0 to length-1.
						for(int i=0,l=(f.length-1);i<=l;i++){
								String name=f[i].getName();
								Log.i(TAG_MAIN, "name:"+name);
								
								// SleepLog.txt goes up as SLEEP and every other file as PED.
								// Unlike the other folders, zero-length files here are not
								// skipped.
								if("SleepLog.txt".equals(name)){ 
									upload.upload2PHPServer(path, name,
										"SLEEP",share.getString("user_name", "jar"),code,version,context);
								}else{
									upload.upload2PHPServer(path, name,
											"PED",share.getString("user_name", "jar"),code,version,context);
								}
						}
					}
				}
			};
		};
		upLoadPED.start();
		
		Thread upLoadEKG=new Thread(){
			@Override
			public void run() {
				Log.i(TAG_MAIN, "start upload EKGData");
				Upload upload=new Upload(context);
				String path=getSDPath()+"/neurosky/Archive/EKGData/";
				File file=new File(path);
				if(file.exists()){
					File [] f=file.listFiles();
					if(f.length>0){
						for(int i=0,l=(f.length-1);i<=l;i++){
							
							// Empty files are skipped; only files with content are uploaded.
							if(f[i].length()!=0){	
								String name=f[i].getName();
								
								
								Log.i(TAG_MAIN, "name:"+name);
								upload.upload2PHPServer(path, name,
									"ECG",share.getString("user_name", "jar"),code,version,context);
							}
							
						}
					}
				}
			};
		};
		upLoadEKG.start();
		
		Thread upLoadRTEKG=new Thread(){
			@Override
			public void run() {
				Log.i(TAG_MAIN, "start upload RTData");
				Upload upload=new Upload(context);
				// Real-time recordings are tagged ECG, the same category as EKGData.
				String path=getSDPath()+"/neurosky/Archive/RTData/";
				File file=new File(path);
				if(file.exists()){
					File [] f=file.listFiles();
					if(f.length>0){
						for(int i=0,l=(f.length-1);i<=l;i++){
							if(f[i].length()!=0){		
								String name=f[i].getName();
								Log.i(TAG_MAIN, "name:"+name);
								upload.upload2PHPServer(path, name,
									"ECG",share.getString("user_name", "jar"),code,version,context);
							}
						}
					}
				}
			};
		};
		upLoadRTEKG.start();
		
		// Non-empty files in FATData are uploaded as FAT.
		Thread upLoadFAT=new Thread(){
			@Override
			public void run() {
				Log.i(TAG_MAIN, "start upload FATData");
				Upload upload=new Upload(context);
				String path=getSDPath()+"/neurosky/Archive/FATData/";
				File file=new File(path);
				if(file.exists()){
					File [] f=file.listFiles();
					if(f.length>0){
						for(int i=0,l=(f.length-1);i<=l;i++){
							long s=f[i].length();
							System.out.println("ECG===============");
							if(s!=0){		
								String name=f[i].getName();
								upload.upload2PHPServer(path, name,
									"FAT",share.getString("user_name", "jar"),code,version,context);
							}
						}
					}
				}
			};
		};
		upLoadFAT.start();
		
		Thread upLoadPro=new Thread(){
			@Override
			public void run() {

				Log.i(TAG_MAIN, "start upload userPro");
				Upload upload=new Upload(context);
				
				// A single file directly under Archive, uploaded as PROFILE only if it exists.
				String path=getSDPath()+"/neurosky/Archive/";
				String name="userPro.txt";
				File file=new File(path+name);
				if(file.exists()){
					System.out.println("PROFILE===============");
					upload.upload2PHPServer(path, name,
						"PROFILE",share.getString("user_name", "jar"),code,version,context);
				}
			};
		};
		upLoadPro.start();
    }
    
   

	//返回路径
	public  String getSDPath(){  
	      // Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise
	      // null, which upLoadS3 checks before starting any thread.
	      File sdDir = null;   
	      boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在  
	      if(sdCardExist)   
	      {                               
	          sdDir = Environment.getExternalStorageDirectory();//获取根目录  
	      }   
	      return sdDir == null ? null : sdDir.toString();    
	  } 
}

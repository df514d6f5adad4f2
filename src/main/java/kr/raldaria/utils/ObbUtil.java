/*
 * Copies the app's expansion (OBB) file from external storage into internal storage, unpacks it
 * into the files directory's "auc" folder, and reports each stage to the Lua global "unzipObb".
 * initObb must run first, because it sets the activity, context and handler that the other methods
 * read. startObb compares the code saved in the "config" preferences with the installed version
 * code. On a mismatch, a worker thread checks the file, and loadZIP copies and unpacks it, then
 * posts OBBSUC or OBBERR to MainHandler. On success MainHandler saves the version code, so later
 * launches skip the work.
 */
package kr.raldaria.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class ObbUtil {
	public static final String TAG = "JNI_obb";
	public static final byte OBBSUC = 1;
	public static final byte OBBERR = 2;

	private static Activity mActivity;
	private static Context context;
	private static ProgressDialog progressDialog;
	/**
	 * Makes startObb run the version check at most once per process; it is set as soon as the
	 * check thread starts, not when that thread finishes.
	 */
	private static Boolean isLoad = false;
	public static Handler mHandler;  

	public static void initObb(Activity activity) {
		mActivity = activity;
		context   = activity;
		// A Handler built without a Looper binds to the calling thread's Looper, so initObb must
		// run on a thread that has one, and handleMessage runs on that thread.
		mHandler = new MainHandler();
	}

	//外部调用的obb方法
	public static void startObb(){
		if(!isLoad){
			// Returns 0 when nothing has been saved, so a first launch mismatches any nonzero
			// version code.
			int obbCode = getObbCode();
			checkObbFile(obbCode);
			isLoad = true;
		}else{
			javaCallLuaFunc("unzipObb", "showBaner");
			Log.d(TAG, "非首次进入");
		}
	}
       /**
        * 检查是否覆盖安装的版本（lua热更）
        */
	public static void checkObbFile(int obbCode){
		new Thread(new Runnable() {
    		public void run() {
    			// obbCode与当前版本号不同
    			if (obbCode != getVersionCode()) {
    				javaCallLuaFunc("unzipObb", "showObb");
    				String packName = context.getPackageName();
    				// Builds Android/obb/<package>/main.<versionCode>.<package>.obb under external
    				// storage; copyResoucesZipFile builds the same path.
    				String obbFileNameString = "/Android/obb/" + 
						String.format(Locale.getDefault(), "%s/main.%d.%s.obb", packName,getVersionCode(), packName);


    				File sdDir = Environment.getExternalStorageDirectory();
    				String filePath = sdDir.getPath() + obbFileNameString;
    				Log.d(TAG, filePath);

    				boolean getPermissions = false;
    				File f = new File(filePath);

    				// For a missing file, Lua gets "false" after 500 ms from a one-shot timer that
    				// cancels itself; the return skips the read probe.
    				if (!f.exists()) {
    					Log.d(TAG, "===文件不存在");
    					final Timer timer = new Timer();
    					timer.schedule(new TimerTask() {
    				       public void run() {
    				    	   timer.cancel();
    				    	   javaCallLuaFunc("unzipObb", "false");
    				       }
    				    }, 500);
    					
    					return;
    					
    					
    				}

    				try {
    					Log.d(TAG, "判断获取权限");
    					// Opening and closing a reader only probes read access. Its IOException is
    					// turned into a permission request instead of an error report.
    					BufferedReader breader = new BufferedReader(new FileReader(f));
    					breader.close();
    					
    					// loadZIP catches its own IOExceptions, so only the probe above can set
    					// getPermissions.
    					loadZIP();
    					
    					Log.d(TAG, "本机不需要获取权限");
    				} catch (IOException e) {
    					getPermissions = true;
    				}

    				if(getPermissions){
    					Log.d(TAG, "本机需要获取权限");
    					AppActivity.getPermissions();
    				}
    				
    			} else {
    				javaCallLuaFunc("unzipObb", "showBaner");
    				Log.d(TAG, "非首次进入");
    			}
    		}
    	}).start();
	}
	public static void startHandleOBB(){
		Log.d(TAG, "startHandleOBB===============");
    	final Timer timer = new Timer();
    	// One-shot timer: loadZIP runs once on the timer thread after one second, then the timer
    	// cancels itself.
    	timer.schedule(new TimerTask() {
	       public void run() {
	    	   timer.cancel();
	    	   loadZIP();
	       }
	    }, 1000);
	}
	/**
	 * Gives no return value; the outcome reaches Lua only through an OBBSUC or OBBERR message to
	 * mHandler.
	 */
	private static void loadZIP(){
		File f;
		try {
			// 复制obb资源文件
			f = copyResoucesZipFile();
			

			// 安装更新文件
			if (f != null) {
				Log.d(TAG, "读取obb成功");
				
				int isupdate = installUpdate();

	    		// The copied zip is deleted whether unpacking worked or not; only the extracted
	    		// files remain.
	    		f.delete();

				if (isupdate == 1) {
					// 更新完成下载成功
    				mHandler.sendEmptyMessage(OBBSUC);
				} else {
					mHandler.sendEmptyMessage(OBBERR);
				}
			} else {
				Log.d(TAG, "读取obb失败");
				mHandler.sendEmptyMessage(OBBERR);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(OBBERR);
		}

	}
	/**
	 * Returns the internal copy, returns null when the OBB is absent, and throws IOException on
	 * copy failure.
	 */
	private static File copyResoucesZipFile() throws IOException {
	

		String packName = context.getPackageName();
		String obbFileNameString = "/Android/obb/"
				+ String.format(Locale.getDefault(), "%s/main.%d.%s.obb",
						packName, getVersionCode(), packName);

		File sdDir = Environment.getExternalStorageDirectory();

		String OldPath = sdDir.getPath() + obbFileNameString;
		String NewPath = context.getFilesDir().getPath() + "/" + "obbResource.zip";

		Log.d(TAG, "packName：" + packName);
		Log.d(TAG, "obbFileNameString：" + obbFileNameString);
		Log.d(TAG, "sdDir：" + sdDir);
		Log.d(TAG, "oldPath：" + OldPath);
		Log.d(TAG, "newPath：" + NewPath);

		File rootDirectory = new File(context.getFilesDir().getPath());
		rootDirectory.mkdirs();

		File zipFile = new File(NewPath);

		if (zipFile.exists()) {
			zipFile.delete();
			zipFile.createNewFile();
		}

		File obbFile = new File(OldPath);
		if (!obbFile.exists()) {
			return null;
		}

		try (InputStream in = new FileInputStream(OldPath);
				FileOutputStream out = new FileOutputStream(zipFile)) {
			byte[] buffer = new byte[1024];
			int readCount = 0;
			// read returns -1 at end of stream, so the loop copies in chunks of up to 1024 bytes
			// until the source is used up.
			while ((readCount = in.read(buffer)) > 0) {
				out.write(buffer, 0, readCount);
			}
		}

		return zipFile;
	}
    /**
     * 解压zip至指定目录
     * @return 1更新成功   0更新失败
     */
	public static int installUpdate(){

		try {
			// Must match NewPath in copyResoucesZipFile, because the zip is read from that path.
			String zipFile = context.getFilesDir().getPath() + "/" + "obbResource.zip";
			String targetDir = context.getFilesDir().getPath() + "/auc";
			ZipUtil.unzip(zipFile,targetDir);
			Log.d(TAG, "zipFile："+zipFile);
			Log.d(TAG, "targetDir："+targetDir);
			return 1;
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}


	// 获取当前版本名字
	public static String getVersion() {
		// Returns "1.00" if the package lookup throws.
		String version = "1.00";
		try {
			PackageManager packageManager = mActivity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mActivity.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// 获取当前版本号
	public static int getVersionCode() {
		// Returns 0 if the lookup throws; 0 equals the default saved code, so checkObbFile would
		// then take the already-unpacked branch.
		int version = 0;
		try {
			PackageManager packageManager = mActivity.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mActivity.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	

	static public void saveObbCode(int code) {
		Log.d(TAG,"obbCode："+code);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("code", code);
		// commit writes synchronously, so the code is stored before MainHandler sends "true" to
		// Lua.
		editor.commit();

	}

	static public int getObbCode() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"config", Context.MODE_PRIVATE);
		int obbCode = sharedPreferences.getInt("code", 0);
		Log.d(TAG, "obbCode："+obbCode);
		return obbCode;
	}
     /**
     * 调用lua全局方法，参数luaFunctionName为需要执行lua的全局方法名，value为参数
     */
	public static void javaCallLuaFunc(final String luaFunctionName,
			final String value) {
		// The call is queued to the GL thread, where the Lua state is driven, so callers may be on
		// any thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {

			@Override
			public void run() {
				try {
					Log.e(
							TAG,
							"javaCallLuaFunc calling...;luaFunctionName="
									+ luaFunctionName + ";value=" + value);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
							luaFunctionName, value);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}

			}

		});
	}
    /**
     * 处理解压结果消息并通知lua
     */
	public static class MainHandler extends  Handler {
		@Override  
	    public void handleMessage(Message msg) {  
	        switch (msg.what) {  
	            case OBBSUC:  
	                Log.d(TAG, "下载成功");
	                // The version code is saved only on success, so a failed unpack is attempted
	                // again on the next launch.
	                saveObbCode(getVersionCode());
	                javaCallLuaFunc("unzipObb", "true");
	            break;  
						
	            case OBBERR:  
	                Log.d(TAG, "下载错误");
                	javaCallLuaFunc("unzipObb", "false");
	            break;   
	            default:  
	            break;  
	        }  
	    }  
	}
}

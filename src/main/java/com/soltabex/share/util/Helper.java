/*
 * Static helpers for the sharing code: storage under the WA_CAI_WORK_DIR work directory on the
 * external card, copying bundled assets to files, network and card checks, bitmap encoding, text
 * length counting, and toast-plus-animation prompts. createDir and createWacaiFile first check the
 * card through checkSDCardWithWarning, which shows a toast via PromptAndAnim when the card is not
 * mounted. Asset lookups try the work directory, then the app's data directory, and copy the asset
 * when neither holds it.
 */
package com.soltabex.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.soltabex.share.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common helper functions
 */
public class Helper {
	/**
	 * 工作目录名
	 */
	public static String WA_CAI_WORK_DIR= Environment.getExternalStorageDirectory().getAbsolutePath() + "/finances";
	

	/**
	 * 功能：创建工作目录
	 * @param context
	 * @return
	 */
	public static boolean createWacaiWorkDir(Context context) {
		return createDir(context, WA_CAI_WORK_DIR);
	}

	/**
	 * 功能：在SD卡上创建给定目录
	 * @param path
	 * @return
	 */
	public static boolean createDir(Context context, String path) {
		// Returns false only when the card is not mounted; the result of mkdirs does not change
		// the outcome.
		if (!checkSDCardWithWarning(context)) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return true;
	}

	/**
	 * 功能：检查SD卡状态
	 * @param context
	 * @return
	 */
	public static boolean checkSDCardWithWarning(Context context) {
		boolean bCheckSDCard = true;
		String strSDStatus = Environment.getExternalStorageState();
		// Any state other than mounted, including mounted_ro, counts as unavailable.
		if (!strSDStatus.equalsIgnoreCase("mounted")) {

			// Array that maps the MediaScanner States to our state
			String[] mediaStates = { "shared", "unmounted", "unmountable",
					"bad_removal", "removed", "nofs", "checking",
					"mounted_ro" };
			// Parallel to mediaStates by index, so both arrays must keep the same order and
			// length.
			int[] mediaStateAlerts = { R.string.Alert_MEDIA_SHARED,
					R.string.Alert_MEDIA_UNMOUNTED,
					R.string.Alert_MEDIA_UNMOUNTABLE,
					R.string.Alert_MEDIA_BAD_REMOVAL,
					R.string.Alert_MEDIA_REMOVED, R.string.Alert_MEDIA_NOFS,
					R.string.Alert_MEDIA_CHECKING,
					R.string.Alert_MEDIA_MOUNTED_READ_ONLY };

			for (int i = 0; i < mediaStates.length; i++) {
				if (strSDStatus.equalsIgnoreCase(mediaStates[i])) {
					// No view is passed, so PromptAndAnim only toasts the alert text.
					PromptAndAnim(context, null, 0, null, mediaStateAlerts[i]);
					break;
				}
			}
			// An unlisted state shows no toast but still fails the check.
			bCheckSDCard = false;
		}
		return bCheckSDCard;
	}

	/**
	 * 功能：计算字符串的条数
	 * @param txt
	 * @return
	 */
	public static int calcTextCount(String txt) {
		if (txt == null || txt.length() == 0) {
			return 0;
		}

		int asicCount = 0; // ASIC
		int uiCount = 0; // UI
		int N = txt.length();
		for (int index = 0; index < N; index++) {
			// 属于数字或英文
			if (txt.charAt(index) >= 0 && txt.charAt(index) <= 0xFF) {
				asicCount++;
			} else {
				uiCount++;
			}
		}

		// Characters 0 to 0xFF count as half, rounded up, and others count as one: two ASCII
		// letters plus one character above 0xFF give 1 + (2 + 1) / 2 = 2, and "abc" gives (3 + 1)
		// / 2 = 2.
		return uiCount + ((asicCount + 1) / 2);
	}

	/**
	 * 功能：在SD卡上工作目录创建文件
	 * @param context
	 * @param filename
	 * @return
	 */
	public static File createWacaiFile(Context context, String filename) {
		// Returns null when the card is not mounted or the file cannot be created; an existing
		// file is returned untouched.
		if (!createWacaiWorkDir(context)) {
			return null;
		}
		File picFile = new File(WA_CAI_WORK_DIR, filename);
		if (!picFile.exists()) {
			try {
				picFile.createNewFile();
			} catch (IOException e) {
				picFile = null;
			}
		}
		return picFile;
	}

	/**
	 * 功能：返回SD卡状态
	 * @return
	 */
	public static boolean isSDCardAvailable() {
		String strSDStatus = Environment.getExternalStorageState();
		return strSDStatus.equalsIgnoreCase("mounted");
	}

	/**
	 * 功能：确认网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable( Context context ){
		boolean bRet = false;
		ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		if( cmgr != null ){
			NetworkInfo nInfo = cmgr.getActiveNetworkInfo();
			// The active network must be both available and connected; having no active network
			// gives false.
			if( nInfo != null && nInfo.isAvailable() && nInfo.isConnected() ) {
				bRet = true;	
			}
		}
		return bRet;
	}
	
    /**
     * Returns whatever BitmapFactory.decodeStream gives, which is null when the stream cannot be
     * decoded.
     */
    public static Bitmap InputStream2Bitmap(InputStream is)
    {
        return BitmapFactory.decodeStream(is);
    }
	
	 /**
	  * Encodes the bitmap as lossless PNG; needRecycle frees the bitmap after compressing, so
	  * callers must not use it afterwards.
	  */
	 public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
	        if (needRecycle) {
	            bitmap.recycle();
	        }
	        
	        byte[] result = output.toByteArray();
	        try {
	            output.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        
	        return result;  
	    }
	 
	 
	 public static boolean imageIsExist(String localImagePath) {
		 File file = new File(localImagePath);
		 return file.exists();
	 }

    /**
	 * 功能：显示动画。
     * 
     * @ param context 应用环境对象
     * @ param animation 动画对象
     * @ param nAnimID 动画对象ID
     * @ param anim 实际动画对象
     * @ param nStrID 提示文字ID
     * @return 动画对象
     */
    public static Animation PromptAndAnim( Context context, Animation animation, int nAnimID, View anim, int nStrID ) {
    	// A zero nStrID becomes null, which the String overload treats as no toast.
    	return PromptAndAnim( context, animation, nAnimID, anim, ( nStrID != 0 ? context.getResources().getText(nStrID).toString() : null ) );
    }

    /**
	 * 功能：显示动画。
     * 
     * @ param context 应用环境对象
     * @ param animation 动画对象
     * @ param nAnimID 动画对象ID
     * @ param anim 实际动画对象
     * @ param strID 提示文字
     * @return 动画对象
     */
    public static Animation PromptAndAnim( Context context, Animation animation, int nAnimID, View anim, String strID ) {
		if (anim != null) {
			// A passed animation is reused; nAnimID is loaded only when none is given.
			if (animation == null) {
				animation = AnimationUtils.loadAnimation(context, nAnimID);
			}
			anim.startAnimation(animation);
		}
		if (strID != null && strID.length() != 0) {
			Toast.makeText(context, strID, Toast.LENGTH_SHORT).show();
		}
		// Returns the animation used, or the passed one, possibly null, when anim is null.
		return animation;    	
    }

	public static Animation PromptAndAnim(Context context,
			Animation animation, int nAnimID, View anim, int strID, int toastLen) {
		if (anim != null) {
			if (animation == null) {
				animation = AnimationUtils.loadAnimation(context, nAnimID);
			}
			anim.startAnimation(animation);
		}

		// Unlike the other overloads, this one always shows the toast, with the caller's duration.
		Toast.makeText(context, strID, toastLen).show();

		return animation;
	}
    
    /**
     * Copies an asset under the name fileNameSD into the work directory, or into the app data
     * directory as a fallback, and returns the full path.
     */
    public static String moveAssetsFileToSDCard(Activity activity, String fileNameAssets, String fileNameSD){
        String picFileName = "";
    	String strFilePath = WA_CAI_WORK_DIR + "/";
    	File file = new File(strFilePath);
    	// When the work directory neither exists nor can be made, the asset goes to the app data
    	// directory instead.
    	if(!file.isDirectory() && !file.mkdirs()){
    		strFilePath =  getDataPath(activity) + "/" +  fileNameSD;
    		if (Helper.moveAssetsFileToFile(activity, fileNameAssets, strFilePath)) {
    			picFileName = strFilePath;
    	   	}	  
    	}
    	else {
    		strFilePath = strFilePath + fileNameSD;
    		if (Helper.moveAssetsFileToFile(activity, fileNameAssets, strFilePath)) {
    			picFileName = strFilePath;
    	   	}
    	}   	  	
    	
    	// Empty string when the copy fails.
    	return picFileName;
    }
    
    /**
     * 获取内置资源文件的路径
     * 1、如果SD卡上存在直接返回路径
     * 2、如果SD卡上不存在查看安装目录下是否存在
     *    a)安装目录下存在直接返回路径
     *    b)安装目录下不存在将assentFileName文件拷贝到SD卡上
     */
    public static String getAssentFilePath(Activity activity, String assentFileName) {
        // 1、判断SD卡上路径文件是否不存在
        String strFileMgrBGPath = WA_CAI_WORK_DIR + "/" + assentFileName;
        // The result may be an empty string when both lookups miss and the copy fails.
        if (!Helper.fileIsExist(strFileMgrBGPath)) {
            // 2、a)判断安装目录下是否存在
            strFileMgrBGPath = getDataPath(activity) + "/" + assentFileName;
            if (!Helper.fileIsExist(strFileMgrBGPath)) {
                // 2、b)将资源文件拷贝到SD卡上
            	strFileMgrBGPath = moveAssetsFileToSDCard(activity, assentFileName,
                        assentFileName);
            }
        }
        
        return strFileMgrBGPath;
    }
    
    public static boolean fileIsExist(String strFile) {
        File file = new File(strFile);
        return file.exists();
    }
    
    /**
     * Returns the app's private data directory, taken from its package info.
     */
    public static String getDataPath(Activity activity) {
        PackageManager pm = activity.getApplicationContext().getPackageManager();
    	String strPackName = activity.getApplicationContext().getPackageName();
    	String strDataPath = null;
    	try { 
    		// Stays null when the package info cannot be found.
    		strDataPath = pm.getPackageInfo(strPackName, 0).applicationInfo.dataDir;
    	} catch (PackageManager.NameNotFoundException e) {
    	}  
    	
    	return strDataPath;
    }
    
    public static boolean moveAssetsFileToFile(Activity activity, String fileNameAssets, String fileNameDes){
        boolean bResult = false;
 
        InputStream inputStream = null;
        FileOutputStream output = null;
        try{
        	inputStream = activity.getApplicationContext().getAssets().open(fileNameAssets);
	        output = new FileOutputStream(fileNameDes);
	        byte []buffer = new byte[1024];
	        int size = 0;
	        // read returns -1 at the end of the stream, which ends the loop; a zero-length read
	        // writes nothing.
	        while (size != -1) {
	          size = inputStream.read(buffer, 0, 1024);
	          if (size > 0) {
	          	output.write(buffer, 0, size);
	          }
	        }
	        bResult = true;
        } catch(Exception e) {
        	// Any failure, including a missing asset, gives false; both streams are closed either
        	// way.
        	bResult = false;
        } finally { 
        	if (output != null) {
        		try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        	if (inputStream != null) {
        		try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return bResult;
    }

    public static boolean isValidString(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isInvalid(String str) {
        return !isValidString(str);
    }


	public static String getShareLogo(Context context){
		String path = WA_CAI_WORK_DIR + "/logo.png";
		File file = new File(path);
		// The launcher icon is written only when logo.png is missing, into the work directory made
		// first. The path is returned even if writing failed, but then no file is left there.
		if (!file.exists()) {
			InputStream inputStream = new FormatTools().Drawable2InputStream(context.getResources().getDrawable(R.drawable.ic_launcher));
			file.getParentFile().mkdirs();
			try (OutputStream output = new FileOutputStream(file)) {
				int len = 0;
				byte[] buffer = new byte[1024];
				// Copying stops when read returns -1 or 0.
				while ((len = inputStream.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}
				inputStream.close();
			} catch (Exception e) {
				file.delete();
			}
		}
		return path;
	}
}

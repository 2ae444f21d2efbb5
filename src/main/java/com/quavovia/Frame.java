/*
 * Process-wide holder of the application context, the SQLite database handle and a background
 * toast thread. setAppContext must run first, because the data path, the asset copy and toasts all
 * read that context. The first getDB call runs init, which copies the database asset into the app
 * data directory when no file exists there, or else runs DBUpdater on the existing file. getDB
 * then returns a cached handle, reopening it when it is closed. reset replaces the file with a
 * fresh asset copy and rebuilds GlobalInfo, and exit stops the toast thread.
 */
package com.quavovia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.quavovia.util.ErrorHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Frame {
	private static final String LOG_TAG = "Frame";
	public static String WAC_VERSION = "4.0";
	public static String SITE_URL = "https://www.finances.example";
	public static String CARD_SITE_URL = "http://card.finances.example";
	public static String COMMON_URL = "http://common.finances.example";
	public static int SITE_PORT = 443;
	public static String PLATFORM = "41";
	public static final String APP = "3"; // 设备类型
	public static String DEVICE_UUID;
	public static final String PLATFORM_ANDROID_PHONE = "41";
    public static final int SOURCE_WACAI_MAIN = 0;
    public static final int SOURCE_WACAI_TAKEPIC = 1;
    public static final int SOURCE_WACAI_TRAVAL = 2;
    public static final int SOURCE_WACAI_INTELL = 3;
    public static int SOURCE_TYPE =0;//来源
    public static String SUPPORT_SOURCES = "0";//来源
    /**
     * True for source types 0, 1 and 3; false for SOURCE_WACAI_TRAVAL or any other value.
     */
    public static boolean isSupportAttachment(){//是否支持附件
    	return SOURCE_TYPE == SOURCE_WACAI_MAIN ||SOURCE_TYPE == SOURCE_WACAI_TAKEPIC
    	|| SOURCE_TYPE == SOURCE_WACAI_INTELL;
    };

	private static Context appContext; // 此context必须为application的context
	private static Frame self = null;
	public static final String DB_FILE_NAME = "finances.db";
	/**
	 * Both paths are cached after their first successful lookup and stay null until then.
	 */
	private static String APP_DATA_PATH;
	private static String DB_FILE_PATH;

	private HandlerThread mHandlerThread;
	private Handler mHandler;
	private static Toast mToast;
	/**
	 * Cached handle, reused by openDB and closed by generateDBFile before the file is replaced.
	 */
	private SQLiteDatabase myDb = null;

	/**
	 * Set only by a successful init; reset does not clear it.
	 */
	private boolean mIsInited;
	private static final int MSG_TOAST = 1;

	private Frame() {
	};

	public static Context getAppContext() {
		return Frame.appContext;
	}

	/**
	 * @param context
	 *            只能取Context的ApplicationContext
	 */
	public static void setAppContext(Context context) {
		if (context != null) {
			Frame.appContext = context.getApplicationContext();
		}
	}

	public static String getDatabasePath() {
		if (DB_FILE_PATH == null) {
			// Built once from the data directory: '/data/data/pkg' gives
			// '/data/data/pkg/finances.db'.
			DB_FILE_PATH = new StringBuilder(getDataPath()).append("/").append(DB_FILE_NAME).toString();
		}
		return DB_FILE_PATH;
	}

	public static String getDataPath() {
		if (APP_DATA_PATH != null) {
			return APP_DATA_PATH;
		}
		// Needs setAppContext first, since a null context throws NullPointerException here. On
		// lookup failure null is returned and nothing is cached, so the next call tries again.
		Context ctx = Frame.appContext;
		PackageManager pm = ctx.getPackageManager();
		String strPackName = ctx.getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(strPackName, 0);
			APP_DATA_PATH = packageInfo.applicationInfo.dataDir;
		} catch (NameNotFoundException e) {
			Frame.log(LOG_TAG, (e.getMessage() == null ? "" : e.getMessage()));
			Frame.logFile(e);
			return null;
		}
		return APP_DATA_PATH;
	}

	public synchronized boolean isInited() {
		return mIsInited;
	}

	public synchronized SQLiteDatabase getDB() {
		if (!mIsInited) {
			init();
		}

		// Runs even when init returned false, so the result may be null.
		return openDB();
	}

	/**
	 * Reuses the cached handle while it is open; otherwise it opens the file read-write without a
	 * create flag, so a missing file fails. Errors are logged, and the previous handle, possibly
	 * closed or null, is returned.
	 */
	private SQLiteDatabase openDB() {
		SQLiteDatabase db = this.myDb;

		try {
			if (db == null || !db.isOpen()) {
				db = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
				this.myDb = db;
			}
		} catch (Exception e) {
			Frame.log(LOG_TAG, "Open DB: error = ", e);
		}

		return db;
	}

	public static synchronized Frame getInstance() {
		if (self == null) {
			self = new Frame();
		}

		return self;
	}

	/**
	 * Returns false without setting mIsInited when there is no context, the asset copy fails or the
	 * existing file cannot be opened, so the next getDB retries. An existing file is upgraded
	 * through DBUpdater, whose failures are only logged, so init still succeeds.
	 */
	public synchronized boolean init() {
		
		if (this.mIsInited)
			return true;
		Log.e(LOG_TAG, "frame init start !!!!");
		if (Frame.appContext == null) {
			return false;
		}

		// Whether the file exists decides the path: a missing file is copied from the asset, and
		// an existing one is upgraded.
		File dbFile = new File(getDatabasePath());
		if (!dbFile.exists()) {
			if (!generateDBFile(false)) {
				mIsInited = false;
				return false;
			}
		} else {
			SQLiteDatabase db = openDB();
			if (db == null) {
				return false;
			}
			DBUpdater dbUpdate = new DBUpdater(db);
			dbUpdate.updateDb();
		}
		this.mIsInited = true;

		return true;
	}

	/**
	 * Holds the lock only for the file swap. The next getDB reopens the new file, because
	 * generateDBFile dropped the cached handle. GlobalInfo is then rebuilt, which re-reads the
	 * UUID and user name from UserProfile.
	 */
	public void reset(boolean clearAll) {
		synchronized (this) {
			generateDBFile(true);
		}
		GlobalInfo.reset();
		GlobalInfo.getInstance();
	}

	/**
	 * Creates the thread and its handler once. release sets mHandler to null, so a later
	 * toastPrompt starts a fresh thread.
	 */
	private synchronized void initGlobalHandler() {
		if (mHandler == null) {
			mHandlerThread = new HandlerThread("GlobalThread");
			mHandlerThread.start();

			mToast = null;
			mHandler = new ToastHandler(mHandlerThread.getLooper());
		}

		return;
	}

	/**
	 * Reuses one Toast and replaces its text, so quick prompts overwrite each other instead of
	 * queuing.
	 */
	private static void toast(String prompt) {
		if (mToast == null) {
			mToast = Toast.makeText(Frame.getAppContext(), prompt, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(prompt);
		}
		mToast.show();

		return;
	}

	private static class ToastHandler extends Handler {

		public ToastHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				toast((String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Can be called from any thread: the prompt is posted to GlobalThread, whose looper shows it.
	 */
	public void toastPrompt(String prompt) {
		if (mHandler == null) {
			initGlobalHandler();
		}

		Message msg = mHandler.obtainMessage(MSG_TOAST);
		msg.obj = prompt;
		mHandler.sendMessage(msg);
		return;
	}

	/**
	 * Does nothing when getInstance was never called.
	 */
	public static synchronized void exit() {
		/*
		 * 业务逻辑处理层、存储层等退出，此处只做环境清理工作，而不做数据处理
		 */
		if (self != null) {
			self.release();
		}

		return;
	}

	// 退出时环境清理
	private void release() {
		if (mToast != null) {
			mToast.cancel();
		}

		// Quitting the looper ends GlobalThread and drops any messages still queued.
		if (mHandler != null && mHandler.getLooper() != null) {
			mHandler.getLooper().quit();
			mHandler = null;
		}

		return;
	}

	/**
	 * Gets the database through getDB, so init runs first if needed; a null version is ignored.
	 */
	public void upgradeAppVersion(String newVersion) {
		if (newVersion != null) {
			SQLiteDatabase db = Frame.getInstance().getDB();
			db.execSQL("update TBL_USERINFO set appversion = ?", new Object[] { newVersion });
		}
	}

	/**
	 * Returns true only after the whole asset has been copied. With isRemoveOldDB false, an
	 * existing file is kept and false is returned, though the cached handle has already been
	 * closed.
	 */
	private boolean generateDBFile(boolean isRemoveOldDB) {
		boolean retVal = false;

		InputStream is = null;
		FileOutputStream fos = null;

		try {
			if (this.myDb != null && this.myDb.isOpen()) {
				this.myDb.close();
				this.myDb = null;
			}
			String strDBPath = getDatabasePath();
			File file = new File(strDBPath);
			if (file.exists()) {
				if (isRemoveOldDB) {
					file.delete();
				} else {
					return retVal;
				}
			}

			// 拷贝数据库文件
			is = Frame.getAppContext().getAssets().open(DB_FILE_NAME);
			fos = new FileOutputStream(file);

			int size = -1;
			int bufSize = 1024;
			byte[] buffer = new byte[bufSize];
			while (true) {
				// read may return fewer than 1024 bytes; only the count read is written, and -1
				// marks the end.
				size = is.read(buffer, 0, bufSize);
				if (size == -1) {
					break;
				}
				if (size > 0) {
					fos.write(buffer, 0, size);
				}
			}
			retVal = true;
		} catch (Exception e) {
			Frame.log(LOG_TAG, "GenerateDB e=", e);
			// A copy that broke off leaves no partial file for the next init to take as the database.
			if (fos != null) {
				new File(getDatabasePath()).delete();
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return retVal;
	}
	
	/**
	 * Printed only when Config.DEBUG is set, whereas logFile always collects.
	 */
	public static void log(String tag, String logInfo){
		if (Config.DEBUG){
			ErrorHandler.printLog(tag, logInfo);
		}
	}
	
	public static void log(String tag, String logInfo, Exception e){
		if (Config.DEBUG){
			ErrorHandler.printLog(tag, logInfo, e);
		}
	}
	
	public static void logFile(Throwable e){
		ErrorHandler.collectLogInfo(Frame.getAppContext(), e, false);
	}
	
}

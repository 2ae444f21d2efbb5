package com.quavovia.multimedia;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.quavovia.Frame;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * using for manage bitmap resources;
 * note: there should only has one instance in system.
 * 
 * * @usage using for decode image sync/async;
 * * @usage [sync]getBitmap interface, check disk cache if not exist return at once; otherwise call decode() then return;
 * * @usage [async]getBitmapAsync interface for async decode.
 */
public class MultimediaRepository {
	private static final String TAG = "MultimediaRepository";
	
	private final Decoder mDecoder;
	
	private static MultimediaRepository self;
	
	private LinkedList<FileStorage> mDecodeArray;
	
	private HashMap<String, FileStorage> mProcessingHash;
	
	private MultimediaRepository(){
		mDecodeArray = new LinkedList<FileStorage>();
		mProcessingHash = new HashMap<String, FileStorage>();
		
		// mDecodePipe is declared further down, but field initializers run before this constructor
		// body, so the decoder receives a non-null pipe.
		mDecoder = new Decoder(mDecodePipe);
		
		mDecoder.start();
	}
	
	public synchronized static MultimediaRepository getInstance(){
		if(self == null)
			self = new MultimediaRepository();
		
		return self;
	}
	
	public synchronized static void release(){
		// NOTE: clear decoded mem first, then set null;
		BitmapCache.getInstance().clearCache();
		if(self != null){
			self.mDecoder.abort();
			self = null;			
		}
	}
	
	/**
	 * @brief clear un-decoded tasks, decoders should handle empty pipe;
	 */
	public void abort(){
		// Both collections are cleared under one lock so the queue and the pending map stay in
		// step.
		synchronized(mProcessingHash){
			mDecodeArray.clear();
			mProcessingHash.clear();
		}
	}
	
	/**
	 * @brief 判断文件是否存在于磁盘中
	 */
	public boolean hasFile(String url){
		boolean bRet = false;
		if ((url != null) && (url.length() > 0)) {
			FileStorage fs = new FileStorage(url, null);
			bRet = fs.isFileExist();
		}
		return bRet;
	}
	
	/**
	 * get bitmap from memory cache if the file exists on disk.
	 * 
	 * @param autoDecode: try to decode if no cache in memory
	 */
	public Bitmap getBitmap(String url, boolean autoDecode) {
		Bitmap ret = null;
		if ((url != null) && (url.length() > 0)) {
			FileStorage fs = new FileStorage(url, null);
			if (fs.isFileExist()) {
				ret = BitmapCache.getInstance().getBitmap(url, autoDecode);
			}
		}else{
			Log.e(TAG, "getBitmap but path is illegal!");
		}
		
		return ret;
	}

	/**
	 * get bitmap from memory cache first;
	 * decode if no cache in memory;
	 */
	public Bitmap getBitmap(String url){
		return BitmapCache.getInstance().getBitmap(url, true);
	}
	
	/**
	 * @brief default listener interface.
	 */
	public interface DecodeListener{
		public void onFinish(Bitmap bitmap);
	}
	
	/**
	 * async decode/get-cache bitmap;
	 */
	public void getBitmapAsync(String url, DecodeListener listener){
		if ((url != null) && (url.length() > 0)) {
			// first get the cached bitmap, if not use local file to decode it.
			Bitmap bmp = BitmapCache.getInstance().getBitmap(url, false);
			if (bmp != null) {
				listener.onFinish(bmp);
			} else {
				FileStorage fs = new FileStorage(url, listener);
				// If a decode for this path is already pending, the listener is only added to that
				// entry, so one path is decoded once for all waiting listeners.
				if (fs.isFileExist() && (!isProcessing(url, listener))) {
					queueDecode(fs);
				}
			}
		} else {
			Log.e(TAG, "getBitmapAsync but url is illegal!");
		}
	}
	
	/**
	 * @brief give resource id, return the bitmap
	 */
	public Bitmap getBitmapResource(int resid){
		// Resource bitmaps share the cache with file paths, so the id is turned into a key; id 42
		// gives "resource:\bitmap\42".
		String url = "resource:\\bitmap\\" + resid;
		Bitmap bmp = BitmapCache.getInstance().getBitmap(url, false);
		if (bmp == null) {
			try {
				Resources res = Frame.getAppContext().getResources();
				BitmapDrawable bd = (BitmapDrawable) res.getDrawable(resid);
				if (bd != null) {
					bmp = bd.getBitmap();
					BitmapCache.getInstance().cacheBitmap(url, bmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			catch (OutOfMemoryError e){
				// On out-of-memory every cached bitmap is dropped and the whole lookup runs again
				// from the start; with the cache already empty nothing is freed, so null is returned.
				if (!BitmapCache.getInstance().isEmpty()) {
					this.clearBitmapCache();
					Log.v(TAG, "getBitmapResource outof memory, clean buffer and get again!!!!");
					bmp = this.getBitmapResource(resid);
				}
			}
		}
		return bmp;
	}
	
	/**
	 * @brief remove bitmap cache from memory
	 */
	public void removeBitmapCache(String url) {
		if ((url != null) && (url.length() > 0)) {
			BitmapCache.getInstance().deleteCache(url);
		}
	}
	
	public void clearBitmapCache(){
		BitmapCache.getInstance().clearCache();
	}
	
	private boolean isProcessing(String url, DecodeListener listener){
		boolean ret = false;
		if((url != null) && (url.length() > 0)){
			synchronized(mProcessingHash){
				FileStorage file = mProcessingHash.get(url);
				if(file != null){
					file.addListener(listener);
					ret = true;
				}
			}
		}else{
			Log.e(TAG, "isProcessing: url can't be empty!");
		}
		return ret;
	}
	
	/**
	 * call back at once if the file already holds a bitmap, otherwise queue it for decode.
	 */
	private void queueDecode(FileStorage file){
		if((file != null) && (file.getPath() != null)){
			if(file.getBitmap() == null){
				synchronized(mProcessingHash){
					mDecodeArray.add(file);
					mProcessingHash.put(file.getPath(), file);
				}
				
				// The entry is queued under mProcessingHash first, so any thread woken on the pipe's
				// monitor finds it.
				synchronized(mDecodePipe){
					mDecodePipe.notify();
				}
			}else{
				file.callback();
			}
		}else{
			Log.e(TAG, "queueDownload: illeague file!");
		}
	}
	
	private Decoder.DecodePipe mDecodePipe = new Decoder.DecodePipe(){

		@Override
		public FileStorage getNextDecode() {
			MultimediaRepository repos = MultimediaRepository.getInstance();
			// This is the same lock that queueDecode and abort use, so taking and adding entries
			// never interleave; an empty queue yields null.
			synchronized(repos.mProcessingHash){
				FileStorage ret = null;
				
				if(repos.mDecodeArray.size() <= 0)
					ret = null;
				else{
					ret = repos.mDecodeArray.get(0);
					
					repos.mDecodeArray.remove(0);	
				}
				
				return ret;
			}
		}
		
		@Override
		public void onDecodeFinish(FileStorage file) {
			if(file != null){
				MultimediaRepository repos = MultimediaRepository.getInstance();
				synchronized(repos.mProcessingHash){
					// Dropping the path lets a later request queue a fresh decode instead of
					// attaching to this finished one.
					repos.mProcessingHash.remove(file.getPath());
				}
			}
		}
	};
	
			
}

/*
 * Tests MultimediaRepository's bitmap cache. A synchronous getBitmap decodes a file once and keeps
 * the result; removing that entry or clearing the cache forces a new decode. Async requests for
 * one path share a single decode. Each test writes a 4×3 PNG to the cache directory, and the
 * singleton is released before and after every test.
 */
package com.quavovia.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultimediaRepositoryTest {

	private String mPath;

	@Before
	public void setUp() throws Exception {
		// Releasing first keeps bitmaps cached by another test from coming back here.
		MultimediaRepository.release();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		mPath = file.getPath();
	}

	@After
	public void tearDown() {
		MultimediaRepository.release();
	}

	@Test
	public void getBitmapDecodesOnceUntilTheCacheIsDropped() {
		MultimediaRepository repository = MultimediaRepository.getInstance();
		Bitmap first = repository.getBitmap(mPath);
		assertNotNull(first);
		assertEquals(4, first.getWidth());
		// With false the call only looks in the cache: the test expects the cached object here and
		// null once the cache is cleared.
		assertSame(first, repository.getBitmap(mPath, false));

		repository.removeBitmapCache(mPath);
		Bitmap second = repository.getBitmap(mPath);
		// Removing the entry makes the next getBitmap decode the file again into a new object.
		assertNotSame(first, second);

		repository.clearBitmapCache();
		assertEquals(null, repository.getBitmap(mPath, false));
		assertNotSame(second, repository.getBitmap(mPath));
	}

	@Test
	public void getBitmapAsyncDecodesOnePathOnceForAllListeners() throws Exception {
		final List<Bitmap> got = new ArrayList<Bitmap>();
		MultimediaRepository.DecodeListener listener = new MultimediaRepository.DecodeListener() {
			@Override
			public void onFinish(Bitmap bitmap) {
				got.add(bitmap);
			}
		};
		MultimediaRepository repository = MultimediaRepository.getInstance();
		repository.getBitmapAsync(mPath, listener);
		repository.getBitmapAsync(mPath, listener);
		// Polls for up to 500 × 10 ms = 5 s and idles the main looper each time, so results
		// delivered through it reach the listener.
		for (int i = 0; i < 500 && got.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(2, got.size());
		assertNotNull(got.get(0));
		// Both requests get the same Bitmap, and it is the one the cache now holds.
		assertSame(got.get(0), got.get(1));
		assertSame(got.get(0), repository.getBitmap(mPath, false));
	}
}

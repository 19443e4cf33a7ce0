/*
 * Loads one image URL into a Bitmap on a background thread, using the copy in ImageHardCache when
 * there is one and otherwise downloading it, then delivers the result on the main thread. The
 * constructor chosen decides delivery: to an ImageView only, to a Handler only, or to both. One
 * constructor also turns on scaling to a given screen width. A downloaded image is decoded through
 * FlushedInputStream, optionally scaled, returned, and written to the cache on a separate thread.
 */
package com.galtevel.ingamesp.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galtevel.core.common.CLog;
import com.galtevel.core.network.HttpRequest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadBitmap extends AsyncTask<Void, Void, Bitmap> {

	private Handler handler;
	private ImageView iv;
	private String url;
	private Context context;

	/**
	 * Scaling applies only to a fresh download, not to a cached copy, and is cleared after one
	 * use.
	 */
	private boolean mScaleFlag = false;
	private int mPhoneWidth;

	public DownloadBitmap(Context context, String url) {
		this.url = url;
		this.context = context;
	}

	public DownloadBitmap(Context context, String url, Handler h, boolean scaleFlag, int phoneWidth) {
		// 이미지 width를 기기의 해상도에 맞춰 조정 합니다.
		this.url = url;
		this.handler = h;
		this.context = context;
		mScaleFlag = scaleFlag;
		mPhoneWidth = phoneWidth;
	}

	public DownloadBitmap(Context context, String url, ImageView iv) {
		this.url = url;
		this.iv = iv;
		this.context = context;
	}

	public DownloadBitmap(Context context, String url, Handler h) {
		this.url = url;
		this.handler = h;
		this.context = context;
	}

	public DownloadBitmap(Context context, String url, Handler h, ImageView iv) {
		this.url = url;
		this.handler = h;
		this.context = context;
		this.iv = iv;
	}

	// 작업 등록
	@Override
	protected Bitmap doInBackground(Void... params) {
		CLog.i("ABanner", "");

		Bitmap bmp = null;
		// 이미지 캐쉬 유무 확인
		if (ImageHardCache.getInstance(context).isExisting(url)) {
			// 캐쉬가 존재시 이지를 하드 메모리에서 호출 합니다.
			bmp = ImageHardCache.getInstance(context).getCacheFile(url);

			// Image Caching Error
			if (bmp == null) {
				// Image Caching Error 시 이미지 다시 다운로드
				CLog.i("ABanner", "Image delete and downloading..");
				// A cached entry that no longer decodes is removed so that the fresh download can
				// replace it.
				ImageHardCache.getInstance(context).deleteCacheFile(url);
				
				bmp = downloadBitmap(url);
			}else {
				CLog.i("ABanner", "Image Caching..");				
			}
		} else {
			// 캐쉬가 존재하지 않을시 이미지 다운 및 파일 저장
			CLog.i("ABanner", "Image Downloading..");
			bmp = downloadBitmap(url);
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A cancelled task sets nothing on the view; with a handler it is reported like a missing
		// bitmap.
		if (isCancelled()) {
			result = null;
		}

		if (handler == null) {
			if (result != null && !result.isRecycled())
				if (iv != null)
					iv.setImageBitmap(result);

		} else {
			// Handler receivers tell outcomes apart by the message: what -100 for no bitmap, obj
			// set to the bitmap when there is no view, and an empty message after the view was
			// set.
			if (result == null) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = -100;
					handler.sendMessage(msg);
				}
			} else {
				if (iv == null) {
					// hand the bitmap itself to the handler
					Message msg = new Message();
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					if (!result.isRecycled())
						iv.setImageBitmap(result);

					// only notify that the image was set
					Message msg = new Message();
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Returns null on any non-200 status, I/O error or out-of-memory error; the stream and
	 * connection are released in every case.
	 */
	private synchronized Bitmap downloadBitmap(String url) {
		CLog.i("ABanner", "start download");
		HttpURLConnection urlConnection = null;
		InputStream is = null;

		try {

			urlConnection = HttpRequest.doGetAsHttpURLConnection(url, null);
			int status = urlConnection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				// 이미지 다운로드 성공시
				is = urlConnection.getInputStream();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inDither = true;

				final Bitmap bitmap;
				
				if (!mScaleFlag) {
					bitmap = BitmapFactory.decodeStream(
							new FlushedInputStream(is), null, options);
				} else {
					// 이미지 width를 기기의 해상도에 맞춰 조정 합니다.
					mScaleFlag = false;
					Bitmap temp_bitmap = BitmapFactory.decodeStream(
							new FlushedInputStream(is), null, options);
					if (temp_bitmap == null)
						return null;
					// The height keeps the aspect ratio using integer division: a 720x300 image
					// scaled to width 1080 gets height 300*1080/720 = 450.
					bitmap = Bitmap.createScaledBitmap(temp_bitmap, mPhoneWidth,
							(temp_bitmap.getHeight() * mPhoneWidth)
									/ temp_bitmap.getWidth(), true);
					// createScaledBitmap can return the source itself when the size already
					// matches, so recycling is skipped then to keep the result usable.
					if (temp_bitmap != bitmap)
						temp_bitmap.recycle();
				}
				// 파일 저장
				Runnable run = new Runnable() {
					@Override
					public void run() {
						ImageHardCache.getInstance(context).saveCacheFile(url, bitmap);
					}
				};

				// Saving runs on its own thread, so the task returns without waiting for the file
				// write.
				new Thread(run).start();

				return bitmap;
			}
		} catch (OutOfMemoryError e) {
			// After asking for a collection, out of memory falls through to the null return below.
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Skips by reading a single byte whenever the wrapped stream skips nothing,
	 * until n bytes are skipped or the stream ends.
	 */
	static class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                  // A zero skip may only mean that no data is ready yet, so reading one byte
	                  // tells a stalled stream apart from its end.
	                  int b = read();
	                  if (b < 0) {
	                      break;  //end of stream.
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        
	        // The count is below n only when the stream ended first.
	        return totalBytesSkipped;
	    }
	}
	
}

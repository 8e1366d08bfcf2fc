/*
 * Process-wide Volley image cache whose size and costs are counted in kilobytes. getInstance
 * lazily creates a single instance sized to a quarter of the VM's maximum heap. putBitmap shrinks
 * oversized bitmaps before they are stored.
 */
package com.mivorio.dev86290.app230516;

import android.graphics.Bitmap;

public class BitmapLruCache extends android.support.v4.util.LruCache implements com.android.volley.toolbox.ImageLoader.ImageCache
{
	private BitmapLruCache() {
		//By default, allocate 1/4 of available app memory (in KB) for cached images
		super((int) (Runtime.getRuntime().maxMemory() / 1024) / 4);		
		
	}
	
	private BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	/**
	 * A bitmap 2048 px or more on either side is scaled to exactly 1024x1024, ignoring aspect
	 * ratio: 3000x1500 becomes 1024x1024. Null or smaller input comes back unchanged.
	 */
	public static Bitmap scaleBitmapIfNecessary(final Bitmap originalBitmap)	{
		Bitmap result=originalBitmap;
		
		if ((originalBitmap != null)
				&& ((originalBitmap.getHeight() >= 2048)
						|| (originalBitmap.getWidth() >= 2048)))
		{
			String errorMsg="scaleBitmapIfNecessary Bitmap too big!: " + originalBitmap;
			Bitmap sizedBitmap = Bitmap.createScaledBitmap(originalBitmap, 1024,1024, true);
			if (sizedBitmap == null)			{
				errorMsg="sizedBitmap == null: " + sizedBitmap;
			} else result=sizedBitmap;
		}		
		
		return result;
	}
	
	private static BitmapLruCache instance=null;
	
	/**
	 * The synchronized recheck keeps two threads that both saw null from each building an
	 * instance.
	 */
	public static BitmapLruCache getInstance() {
		
		if (instance==null) {
			synchronized (BitmapLruCache.class) {
				if (instance==null) {
					instance=new BitmapLruCache();
				}
			}
		}
		return instance;
	}
	
	@Override
	protected int sizeOf (Object key, Object value) {	
		// Cost in KB: a 1024x1024 ARGB_8888 bitmap has 4096 row bytes, so it costs 4096*1024/1024
		// = 4096 KB.
		return ((Bitmap)value).getRowBytes() * ((Bitmap)value).getHeight()/1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return (Bitmap) get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		Bitmap scaledBitmap=scaleBitmapIfNecessary(bitmap);
		if (scaledBitmap!=null)	put(url,scaleBitmapIfNecessary(scaledBitmap));
		
	}	
}

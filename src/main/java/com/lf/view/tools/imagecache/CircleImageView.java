/*
 * Loads a bitmap from a file path or an http(s) URL on a new thread, applies it on the main
 * thread, and draws the view's content clipped to a centred circle. A static weak map keeps the
 * last path asked for each ImageView, so a late result for an older path is dropped. showImage
 * applies the same loading to any ImageView, without a placeholder.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 圆形图片，图片可以是本地路径或http地址
 */
public class CircleImageView extends ImageView {
	private static final int PLACEHOLDER_COLOR = 0xffdddddd;
	/**
	 * 每个控件最后要显示的路径，图片回来时对不上就不显示
	 */
	private static Map<ImageView, String> mPaths = new WeakHashMap<ImageView, String>();
	/**
	 * Main-thread handler, since decoded bitmaps may be set on views only from the UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	private Path mClipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImagePath(String path) {
		load(this, path, new ColorDrawable(PLACEHOLDER_COLOR));
	}

	/**
	 * 在任意ImageView上显示路径或网址的图片，没有路径时不显示图片
	 */
	public static void showImage(ImageView view, String path) {
		load(view, path, null);
	}

	private static void load(final ImageView view, final String path, Drawable placeholder) {
		// The path is recorded before the thread starts, so older pending loads for this view fail
		// the check below. A null or empty path only shows the placeholder.
		mPaths.put(view, path);
		view.setImageDrawable(placeholder);
		if (path == null || path.isEmpty()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap result = decode(path);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed decode is never shown, leaving the placeholder in place.
						if (result != null && path.equals(mPaths.get(view))) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap decode(String path) {
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
				try {
					InputStream in = connection.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					connection.disconnect();
				}
			}
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			// Any error, network or file, yields null.
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius is half the shorter side, e.g. 200 by 100 gives a radius of 50 centred at (100,
		// 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save and restore keep the clip from reaching anything drawn after this view.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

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
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 圆形图片，图片可以是本地路径或http地址
 */
public class CircleImageView extends ImageView {
	private static final int PLACEHOLDER_COLOR = 0xffdddddd;
	private static LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * 每个控件最后要显示的路径，图片回来时对不上就不显示
	 */
	private static Map<ImageView, String> mPaths = new WeakHashMap<ImageView, String>();
	private static ExecutorService mExecutor = Executors.newFixedThreadPool(3);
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
		mPaths.put(view, path);
		Bitmap bitmap = path == null ? null : mCache.get(path);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageDrawable(placeholder);
		if (path == null || path.isEmpty()) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = decode(path);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							mCache.put(path, result);
							if (path.equals(mPaths.get(view))) {
								view.setImageBitmap(result);
							}
						}
					}
				});
			}
		});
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
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}

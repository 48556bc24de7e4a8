/*
 * Collects static helpers for an Android app: a process-wide crash handler, recursive asset
 * copying, opening URLs, launching other apps, loading and density-scaling images, checking
 * external storage, and closing streams. The image helpers build on each other. loadRawAssetBitmap
 * uses loadAssetDrawable, the scaled loaders decode and then call scaleBitmap, and the Drawable
 * wrappers wrap those Bitmaps. Failures are mostly logged or printed and reported as null, false
 * or an empty string rather than thrown.
 */
package cn.uc.gamesdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import cn.uc.gamesdk.core.AppContext;
import cn.uc.gamesdk.log.UCLogger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CommonUtil {
	private static final String TAG = "CommonUtil";
	private static final float DEFAULT_SCALE = 1.1f; //默认每次拉伸为原图的1.1
	
	/**
	 * 安裝當前context下activity的未捕獲異常處理器
	 * @param ctx
	 */
	public static void installCrashHandler(final Context ctx) {
        // Replaces the default handler for every thread in the process, not only the caller's; the
        // last install wins.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() { 
            @Override
            public void uncaughtException(Thread thread, Throwable ex) { 
            	ex.printStackTrace();
            	try {

        			StringWriter writer = new StringWriter();
        			PrintWriter printWriter = new PrintWriter(writer);
        			ex.printStackTrace(printWriter);
        			printWriter.close();
        			writer.close();
        			UCLogger.logException(TAG, "handleUncaughtException", new Exception(ex));
        			new Exception(ex).printStackTrace();
        			// The three-second sleep runs on the crashing thread, between showing the
        			// message and leaving for the home screen.
        			AppContext.showMessage("很抱歉，程序出现异常，即将退出。");
        			Thread.sleep(3*1000);
        			Intent startMain = new Intent(Intent.ACTION_MAIN);
        		    startMain.addCategory(Intent.CATEGORY_HOME);
        		    // NEW_TASK is needed to start an activity when ctx is not an Activity;
        		    // bringing up the home screen puts the app in the background before exit.
        		    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        		            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctx.startActivity(startMain);
        			System.exit(0);
        			android.os.Process.killProcess(android.os.Process.myPid());
        		} catch (Exception e) {
        			// If any step fails, the error is logged and the handler returns without
        			// exiting the process.
        			e.printStackTrace();
        			UCLogger.logException(TAG, "handleUncaughtException", e);
        		}
            }  
        });  
    } 
	
	
	/**
	 * 复制assets下面的所有文件去另外的位置
	 * 
	 * @param aMgr
	 * @param assetsFolderName
	 *            源文件名，例如： configs
	 * @param dstBasePath
	 *            目标路径，例如：/data/data/pkg/files/
	 * @return
	 */
	public static boolean copyAssetsToPath(AssetManager aMgr, String assetsFolderName, String dstBasePath,
			FileCallback<File> operListener) {
		// Entries that have children of their own are treated as folders and copied by recursion
		// into a matching subfolder; all other entries are opened as files. For example, with
		// dstBasePath /x, configs/a.txt and configs/sub/b.txt become /x/a.txt and /x/sub/b.txt.
		try {
			FileUtil.makeDirs(dstBasePath);
			String[] aFileNames = aMgr.list(assetsFolderName);
			File copiedFile = null;
			InputStream aInput = null;

			int len = aFileNames.length;
			for (int i = 0; i < len; i++ ) {
				String aFileName = aFileNames[i];
				String aFilePath = assetsFolderName + File.separator + aFileName;
				String tmpDstBasePath = dstBasePath + File.separator + aFileName;
				if (aMgr.list(aFilePath).length > 0) { // 文件夹仍然，递归
					// The recursive call's result is ignored, so a failure inside a subfolder does
					// not change what this level returns.
					copyAssetsToPath(aMgr, aFilePath, tmpDstBasePath, operListener);
				} else { // 否则就是文件了，复制文件
					aInput = aMgr.open(aFilePath);
					// The listener hears only about files that FileUtil.writeToFile reports as
					// written, that is, a non-null result.
					copiedFile = FileUtil.writeToFile(aInput, tmpDstBasePath, true);
					if (operListener != null && copiedFile != null) { //有复制文件的监听，回调监听
						operListener.onResult(copiedFile);
					}
				}
			}
			return true;
		} catch (IOException e1) {
			// An IOException ends the whole copy and returns false; files already copied stay
			// where they are.
			e1.printStackTrace();
			UCLogger.warn(TAG, "copyAssetsFile2OtherPath", "file copy error");
		}
		return false;
	}


	/**
	 * 外部打开地址
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean openUrl(Context context, String url) {
		boolean result = true;
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception ue) {
			// Any failure to parse the URI or start the view activity, such as no app handling it,
			// yields false.
			UCLogger.error(TAG, "startDownloadApk", "download file error", ue.toString());
			result = false;
		}
		return result;
	}
	
	/**
	 * 启动app
	 * 
	 * @param ctx
	 *            Context
	 * @param packageName
	 *            包名
	 * @return true if success, false if the package is not found
	 */
	public static boolean launchApp(Context ctx, String packageName) {
		PackageManager packMgr = ctx.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = packMgr.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		// Looks up launcher activities in that package; the first match is started through an
		// explicit component.
		List<ResolveInfo> apps = packMgr.queryIntentActivities(resolveIntent, 0);

		// 没有启动界面时不启动
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String activityPackage = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName component = new ComponentName(activityPackage, className);

			launchIntent.setComponent(component);
			ctx.startActivity(launchIntent);
		}

		// True is returned even when no launcher activity was found and nothing was started; only
		// a missing package gives false.
		return true;
	}

	/**
	 * 装载asset下面指定的图片资源，不进行尺寸缩放
	 * 
	 * @param ctx
	 *            Context
	 * @param name
	 *            图片名称
	 * @return BitmapDrawable
	 */
	public static BitmapDrawable loadAssetDrawable(Context ctx, String name) {
		InputStream is = null;
		try {
			is = ctx.getAssets().open(name);
			// BitmapDrawable decodes the whole stream in its constructor, before finally closes
			// it; any exception gives null.
			return new BitmapDrawable(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}

		return null;
	}

    /**
     * 缩放默认(DEFAULT_SCALE)的BitmapDrawable，然后返回
     * @param ctx Context
     * @param assetBitmapPath String
     * @return BitmapDrawable
     */
    public static BitmapDrawable loadDefaultScaledDrawable(Context ctx, String assetBitmapPath) {
        // A missing or undecodable asset passes a null bitmap to BitmapDrawable instead of
        // returning null.
        return new BitmapDrawable(loadScaledAssetBitmap(ctx, assetBitmapPath, DEFAULT_SCALE));
    }

    /**
     * BitmapDrawable转化为正方形的drawable
     * @param bitmap Bitmap
     * @return Drawable
     */
    public static Drawable toSquareDrawable(Bitmap bitmap) {
        // The bitmap is first scaled by screen density only, then drawn centred on a white square
        // of side max(width, height) + 4 with a one-pixel black border. Example: 100x60 at density
        // 1.5 becomes 150x90, the square side is 154, and the image is drawn at (2, 32).
        bitmap = scaleBitmapDefault(bitmap, AppContext.getContext());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int squareLen = height;
        if (width > height) {
            squareLen = width; // 防止拉伸时的变形
        }
        squareLen += 4; // 添加4像素，防止变形后边框显示不全
        // 初始化画布
        Bitmap mBitmap = Bitmap.createBitmap(squareLen, squareLen, Bitmap.Config.RGB_565);
        // RGB_565 has no alpha, so transparent parts of the image show the white background.
        Canvas mCanvas = new Canvas(mBitmap);
        // 设置Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // 抗锯齿
        Paint strokepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 空心正方形
        strokepaint.setStyle(Paint.Style.STROKE);
        // 线宽0或者1时，均是一个像素
        strokepaint.setStrokeWidth(0);
        strokepaint.setColor(Color.BLACK);
        strokepaint.setPathEffect(null);
        
        // 初始化背景色
        mCanvas.drawColor(Color.WHITE);
        // 画一个正方形线框
        Rect r = new Rect(0, 0, squareLen, squareLen);
        RectF rf = new RectF(r);
        // With stroke width 0 the inset is 0, so the border runs along the canvas edge.
        float inset = (strokepaint.getStrokeWidth() * 0.5f);
        rf.set(0+inset, 0+inset, squareLen - inset, squareLen - inset);
        mCanvas.drawRoundRect(rf, 0.5f, 0.5f, strokepaint);
        // 设置真正的图片
        mCanvas.drawBitmap(bitmap, (squareLen - width) / 2, (squareLen - height) / 2, paint);
        mCanvas.save();
        return new BitmapDrawable(mBitmap);
    }
    
	/**
	 * 缩放资源目录下指定名称的图片，然后返回
	 * 
	 * @param ctx
	 *            Context
	 * @param assetBitmapPath
	 *            String
	 * @param scale
	 *            float
	 * @return BitmapDrawable
	 */
	public static BitmapDrawable loadScaledAssetDrawable(Context ctx, String assetBitmapPath, float scale) {
		return new BitmapDrawable(loadScaledAssetBitmap(ctx, assetBitmapPath, scale));
	}

	/**
	 * 缩放由inputstream抽取出来的图片数据，然后以BitmapDrawable格式返回
	 * 
	 * @param ctx
	 *            Context
	 * @param is
	 *            InputStream
	 * @return BitmapDrawable
	 */
	public static BitmapDrawable loadDefaultScaledStreamDrawable(Context ctx, InputStream is) {
		return new BitmapDrawable(decodeScaledStream(ctx, is, DEFAULT_SCALE));
	}

	/**
	 * 缩放由inputstream抽取出来的图片数据，然后以BitmapDrawable格式返回
	 * 
	 * @param ctx
	 *            Context
	 * @param is
	 *            InputStream
	 * @return BitmapDrwable Drawable
	 */
	public static BitmapDrawable loadScaledStreamDrawable(Context ctx, InputStream is, float scale) {
		return new BitmapDrawable(decodeScaledStream(ctx, is, scale));
	}

	/**
	 * 缩放资源目录下指定名称的图片，然后返回
	 * 
	 * @param ctx
	 *            Context
	 * @param assetBitmapPath
	 *            String
	 * @param param
	 *            float
	 * @return Bitmap
	 */
	public static Bitmap loadScaledAssetBitmap(Context ctx, String assetBitmapPath, float param) {
		Bitmap bitmap = loadRawAssetBitmap(ctx, assetBitmapPath);
		// A null name or an asset that fails to load gives null instead of a scaled bitmap.
		if (bitmap == null) {
			return null;
		}
		return scaleBitmap(bitmap, ctx, param);
	}
	
	/**
     * 缩放资源目录下指定名称的图片，然后返回(大小为DEFAULT_SCALE倍)
     * 
     * @param ctx
     *            Context
     * @param assetBitmapPath
     *            String
     * @return Bitmap
     */
    public static Bitmap loadDefaultScaledAssetBitmap(Context ctx, String assetBitmapPath) {
        return loadScaledAssetBitmap(ctx, assetBitmapPath, DEFAULT_SCALE);
    }

	/**
	 * 缩放由inputsteam抽取出来的图片,以Bitmap格式返回
	 * 
	 * @param ctx
	 *            Context
	 * @param is
	 *            InputStream
	 * @return Bitmap
	 */
	public static Bitmap decodeScaledStream(Context ctx, InputStream is, float param) {
		// The stream is read but not closed here; the caller keeps ownership of it.
		if(null == is){
			return null;
		}

		// Undecodable data gives a null drawable and so a null result.
		Drawable drawable = BitmapDrawable.createFromStream(is, null);
		if (drawable == null) {
			return null;
		}

		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		Bitmap bitmap = bitmapDrawable.getBitmap(); // 原始Bitmap
		return scaleBitmap(bitmap, ctx, param);
	}
	
	/**
     * 缩放由inputsteam抽取出来的图片,以Bitmap格式返回(大小为DEFAULT_SCALE倍)
     * 
     * @param ctx
     *            Context
     * @param is
     *            InputStream
     * @return Bitmap
     */
    public static Bitmap decodeDefaultScaledStream(Context ctx, InputStream is) {
        return decodeScaledStream(ctx, is, DEFAULT_SCALE);
    }

	/**
	 * 缩放一般的图片资源
	 * 
	 * @param bitmap
	 *            Bitmap
	 * @param ctx
	 *            Context
	 * @return Bitmap
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, Context ctx, float param) {
		// Target size is source size times screen density times param, rounded by adding 0.5
		// before truncating. Example: a 40-pixel width at density 2.0 with param 1.1 gives 88.5,
		// truncated to 88.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// Get the density of the screen
		float scale = ctx.getResources().getDisplayMetrics().density;

		// 设置缩放尺寸，会根据屏幕分辨率进行适配
		int widthScalePixel = (int) (bitmapWidth * scale * param + 0.5f);
		int heightScalePixel = (int) (bitmapHeight * scale * param + 0.5f);
		return Bitmap.createScaledBitmap(bitmap, widthScalePixel, heightScalePixel, true);
	}
	
	 /**
     * 缩放一般的图片资源
     * 
     * @param bitmap
     *            Bitmap
     * @param ctx
     *            Context
     * @return Bitmap
     */
    private static Bitmap scaleBitmapDefault(Bitmap bitmap, Context ctx) {
        // Same rounding as scaleBitmap with param fixed at 1, so only density applies: 100 pixels
        // at density 1.5 become 150.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Get the density of the screen
        float scale = ctx.getResources().getDisplayMetrics().density;

        // 设置缩放尺寸，会根据屏幕分辨率进行适配
        int widthScalePixel = (int) (bitmapWidth * scale + 0.5f);
        int heightScalePixel = (int) (bitmapHeight * scale + 0.5f);
        return Bitmap.createScaledBitmap(bitmap, widthScalePixel, heightScalePixel, true);
    }

	/**
	 * 装载asset下面指定的图片资源，不进行尺寸缩放
	 * 
	 * @param ctx
	 *            Context
	 * @param name
	 *            图片名称
	 * @return Bitmap
	 */
	public static Bitmap loadRawAssetBitmap(Context ctx, String name) {
		// A null name returns null before the assets are touched.
		if (name == null) {
			return null;
		}

		BitmapDrawable drawable = loadAssetDrawable(ctx, name);

		return drawable != null ? drawable.getBitmap() : null;
	}
	
	/**
     * Checks if external storage is available for read and write
     * @return boolean
     */
    public static boolean isExternalStorageWritable() {
        boolean mExternalStorageWriteable = false;
        File file = Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        // Requires both a mounted state and a writable directory, so storage mounted read-only
        // gives false.
        if (Environment.MEDIA_MOUNTED.equals(state) && file.canWrite()) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        }
        return mExternalStorageWriteable;
    }
    
    
    /**
     * 获取外部存储路径，若不可用则返回空值""
     * @return String
     */
    public static String getExternalStoragePath() {
        String mExternalPath = "";
        File file = Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        // Same test as isExternalStorageWritable, returning the absolute path or the empty string.
        if (Environment.MEDIA_MOUNTED.equals(state) && file.canWrite()) {
            // We can read and write the media
            mExternalPath = file.getAbsolutePath();
        }
        return mExternalPath;
    }

    /**
     * close stream quietly:catch the ioexception the close()
     * @param is InputStream or reader
     */
    public static void closeQuietly(Closeable is) {
        // Null is ignored, and an IOException from close is printed, never thrown, so this can sit
        // in a finally block.
        if (null != is) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is = null;
        }
    }
    
}

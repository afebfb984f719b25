/*
 * Finds the device's real screen size in its unrotated orientation and derives a smaller base
 * resolution for remote control from the display density. The constructor reads the real metrics
 * and swaps width and height when the display is rotated 90 or 270 degrees. On API 21 and later it
 * also fills a static list of sizes the AVC codec supports, ordered by descending width.
 * calculateBasePixel then fills baseMetrics, and when the app uses a virtual display it snaps the
 * width to that list through findSizeForWidth.
 */
package com.lanravex.android.arc;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.lanravex.android.arc.util.AppLog;
import com.lanravex.android.arc.util.CodecUtil;
import com.lanravex.android.arc.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 단말기의 원본 해상도와 원격제어를 위한 기준 해상도를 계산한다.
 */
public class BasePixelCalculator {
	private static final String TAG = BasePixelCalculator.class.getSimpleName();
	
	WindowManager windowManager;

	/** 단말기의 원본 해상도 Metric  */
	DisplayMetrics rawMetrics;
	/** 기준 해상도 Metric */
	DisplayMetrics baseMetrics;

	RemoteControlApp app;
	Context context;
	/**
	 * Static, so every instance after the first reuses the list built from the first instance's
	 * raw size.
	 */
	private static List supportedSizes;

	/**
	 * The cast applies to the product before integer division by 100; e.g. percentOf(1080, 50.0)
	 * gives (int) 54000.0 / 100 = 540.
	 */
	public static int percentOf(int value, double percent) {
		return (int) (value * percent) / 100;
	}
	
	public BasePixelCalculator(Context context) {
		this.context = context;
		app = (RemoteControlApp) context.getApplicationContext();
		init();
	}

	private void init() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();

		rawMetrics = DisplayUtils.getRealMetrics(context);
		// After this swap, rawMetrics holds the size as seen at rotation 0.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			// swap width height
			int temp = rawMetrics.widthPixels;

			rawMetrics.widthPixels = rawMetrics.heightPixels;
			rawMetrics.heightPixels = temp;
		}

		baseMetrics = new DisplayMetrics();
		// Must run after the swap, because the size list is derived from rawMetrics.
		buildSizeList();
		AppLog.debug(TAG, "init >>>>>>>> [" + rawMetrics.widthPixels
				+ "x" + rawMetrics.heightPixels + "] density:" + rawMetrics.density);
	}

	/**
	 * 단말기의 밀도를 기준으로 기준 해상도를 계산한다.
	 * 가상 디스플레이를 사용할 경우 지원되는 가장 가까운 해상도를 검색해서 baseMetrics에 저장한다. 
	 */
	public BasePixelCalculator calculateBasePixel() {
		float density = 0.0f;
		
		// Density 1.0 uses a fixed factor of 1.2, and other densities use 80% of the density; e.g.
		// 1080x1920 at density 3.0 gives a factor of 2.4 and a base of 450x800.
		if (rawMetrics.density == 1.0f) {
			density = 1.2f;
		} else {
			density = rawMetrics.density * 0.8f;
		}
		
		int width = (int) (rawMetrics.widthPixels / density);
		int height = (int) (rawMetrics.heightPixels / density);
		
		// Both dimensions come from the supported entry, which replaces the density-derived
		// height.
		if (app.virtualDisplay) {
			PixelSize pixelSize =  findSizeForWidth(width);
			width = pixelSize.width;
			height = pixelSize.height;
		}
		
		baseMetrics.widthPixels = width;
		baseMetrics.heightPixels = height;
		
		AppLog.debug(TAG, String.format("calculate base pixel[density:%.2f] >>>>>>>> [%dX%d] -> [%dX%d]", 
				rawMetrics.density, rawMetrics.widthPixels, rawMetrics.heightPixels, 
				baseMetrics.widthPixels, baseMetrics.heightPixels));
		
		return this;
	}
	
	// 단말기 너비의 percent% 크기에 맞는 지원 사이즈를 검색함.
	public PixelSize findSizeForPercent(int percent) {
		// Returns null when no list was built, as on API levels below 21, or when the list is
		// empty.
		if (supportedSizes == null || supportedSizes.isEmpty()) return null;

		// E.g. a raw width of 1080 at 50 gives 540, which is then matched against the list.
		int width = rawMetrics.widthPixels * percent / 100;

		return findSizeForWidth(width);
	}

	/**
	 * 기준 해상도를 지정한다.
	 */
	public void setBaseSize(int width, int height) {
		baseMetrics.widthPixels = width;
		baseMetrics.heightPixels = height;
	}

	public DisplayMetrics getRawMetrics() {
		return rawMetrics;
	}

	// width에 가장 가깝게 지원되는 크기를 검색함
	public PixelSize findSizeForWidth(int width) {
		if (supportedSizes == null || supportedSizes.isEmpty()) return null;

		PixelSize size = null;
		
		// The list is in descending width. A width at or above the first entry gets the largest
		// size, and a width at or below the last entry gets the smallest. Anything in between gets
		// the first entry narrower than width; e.g. for 1080, 982 and 900, a width of 950 gives
		// 900.
		if (width >= ((PixelSize)supportedSizes.get(0)).width) {
			size = ((PixelSize) supportedSizes.get(0));
		} else if (width > ((PixelSize) supportedSizes.get(supportedSizes.size() - 1)).width) {
			for (int i = 0; i < supportedSizes.size(); i++) {
				size = ((PixelSize) supportedSizes.get(i));
				if (width > size.width) {
					if (i > 0) {
						return size;
					}
				}
			}
			return null;
		} else {
			size = ((PixelSize) supportedSizes.get(supportedSizes.size()-1));
		}
		
		return size;
	}

	public DisplayMetrics getBaseMetrics() {
		return baseMetrics;
	}

	public void buildSizeList() {
		// Builds the list once per process, and only on API 21 or later.
		if (Build.VERSION.SDK_INT < 21 || supportedSizes != null) {
			return;
		}

		supportedSizes = new ArrayList();
		MediaCodecInfo codecInfo = CodecUtil.findCodec(MediaFormat.MIMETYPE_VIDEO_AVC);
		MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

		int width = rawMetrics.widthPixels;
		int height = rawMetrics.heightPixels;

		double multiplier = 1.0;
		int i = 0;
		int calWidth;
		// Divides the raw size by 1.0, 1.1, 1.2 and so on, keeping each rounded pair the codec
		// accepts; e.g. 1080x1920 tries 1080x1920, then 982x1745, then 900x1600.
		do {
			i++;

			calWidth = (int) Math.round((double) width / multiplier);
			int calHeight = (int) Math.round((double) height / multiplier);
			if (codecCapabilities.getVideoCapabilities().isSizeSupported(calWidth, calHeight)) {
				supportedSizes.add(new PixelSize(calWidth, calHeight));
			}

			multiplier += 0.1;

			// 해상도가 180이하이면 실행을 중지시킵니다.
		} while (calWidth > 0 && 180 < calWidth && i <= 1000);

		
		// Logs each kept size with its index, largest first.
		for (int j = 0; j < supportedSizes.size(); j++) {
			PixelSize size = (PixelSize) supportedSizes.get(j);
			
			AppLog.debug(TAG, String.format("[%d] %s", j, size.toString()));
		}
	}

	@Override
	public String toString() {
		// The hash code tells instances apart in logs.
		return String.format("BasePixel[%d] - raw[%dx%d] current[%dx%d]", 
				this.hashCode(), 
				rawMetrics.widthPixels, rawMetrics.heightPixels,
				baseMetrics.widthPixels, baseMetrics.heightPixels);
	}
}

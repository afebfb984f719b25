package com.lanravex.android.arc.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.lanravex.android.arc.RemoteControlApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {
	public static final String[] EXTERNAL_SD_PATHS = { "/mnt/external_sd", "/mnt/extSdCard",
			"/storage/extSdCard", "/storage/external_SD"};

	@SuppressWarnings("deprecation")
	public static StorageInfo getStorageInfo(File dir) {
		StorageInfo storage = null;

		if (!dir.exists())
		{
			storage = null;
		}
		else
		{
			storage = new StorageInfo();
		
			storage.path = dir.getAbsolutePath();
			
			StatFs stat = new StatFs(dir.getAbsolutePath());
	
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			long totalBlocks = stat.getBlockCount();
			long freeBlocks = stat.getFreeBlocks();
	
			// With a block size of 4096 and 1000 blocks, size is 4096000 bytes.
			storage.size = totalBlocks * blockSize;
			storage.availableSize = availableBlocks * blockSize;
			storage.usedSize = storage.size - storage.availableSize;
			storage.freeSize = freeBlocks * blockSize;		
		}
		
		return storage;
	}

	/**
	 * The list holds the primary storage first (primary true), then at most one external SD entry
	 * (primary false).
	 */
	public static List listStorages(RemoteControlApp app) {
		List storageList = new ArrayList();

		StorageInfo storage = null;

		// First, get current using storage
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// External storage directory
			storage = getStorageInfo(Environment.getExternalStorageDirectory());
			if (storage != null) {
				// mount folder in the device must be first ones
				storage.primary = true;
				storageList.add(storage);
			}
		} else {
			storage = getStorageInfo(Environment.getDataDirectory());
			if (storage != null) {
				// mount folder in the device must be first ones
				storage.primary = true;
				storageList.add(storage);
			}
		}

		// Second, get external SD card
		if (app.getSettings().isExternalSdEnabled()
				|| Build.VERSION.SDK_INT < 19) {
			storage = null;

			// 일부 단말기에 대해서 특정 환경변수를 사용하여 외장 경로를 얻도록 한다. 
			String secondaryStorage = System.getenv("SECONDARY_STORAGE");
			if (secondaryStorage != null) {
				// SECONDARY_STORAGE is colon-separated and only its first path is tried. The fixed
				// paths are the fallback when that entry is missing.
				String paths[] = secondaryStorage.split(":");
				// SECONDARY_STORAGE 값이 1개 이상일 수 있다고 한다. 일단 첫번째를 택해본다!!!
				storage = getStorageInfo(new File(paths[0]));
			}

			// get external storage informaation
			if (storage == null) {
				for (String path : EXTERNAL_SD_PATHS) {
					storage = getStorageInfo(new File(path));
					if (storage != null) {
						break;
					}
				}
			}

			if (storage != null) {
				// external storage must be last ones
				storage.primary = false;
				storageList.add(storage);
			}
		}

		return storageList;
	}
}

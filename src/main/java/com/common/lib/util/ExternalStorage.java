/*
 * Resolves public shared directories on external storage, such as the camera's DCIM folder,
 * through the platform Environment API.
 */
package com.common.lib.util;

import android.os.Environment;

import java.io.File;

public class ExternalStorage {
	public static File getDcimDirectory() {
		return getPublicDirectory(Environment.DIRECTORY_DCIM);
	}

	public static File getPublicDirectory(String type) {
		return Environment.getExternalStoragePublicDirectory(type);
	}
}

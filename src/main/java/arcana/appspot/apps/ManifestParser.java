/*
 * Reads the minimum and target SDK from an installed APK's compiled manifest, along with the APK
 * size in megabytes. readApkInfo passes the APK path to parseApkInfo. That opens the manifest
 * through a new AssetManager built by reflection, which is given the APK path through its
 * addAssetPath method. Values that are not found stay at -1, and on failure the size stays null.
 */
package arcana.appspot.apps;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import arcana.appspot.AppInfo;
import arcana.appspot.util.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ManifestParser {
	private static final String TAG = ManifestParser.class.getSimpleName();
	/**
	 * Marks a minSdk or targetSdk value that was not found in the manifest.
	 */
	public static int defaultValue = -1;

	/**
	 * Returns the cookie that identifies the added APK, or -1 on failure. A null assetManager
	 * makes getClass throw, which the general catch turns into -1.
	 */
	private static int addAssetPath(File apkPath, Object assetManager) {
		try {
			Method methodAsset = assetManager.getClass().getMethod("addAssetPath", String.class);
			return (Integer) methodAsset.invoke(assetManager, apkPath.getAbsolutePath());

		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			Logger.errorWithThrowable(TAG, "", e);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
		return -1;
	}

	private static Object createAssetManager() {
		try {
			Class<?> clsAsset = Class.forName("android.content.res.AssetManager");
			return clsAsset.newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			Logger.errorWithThrowable(TAG, "", e);
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
		return null;
	}

	/**
	 * If createAssetManager returned null, the call on it throws, and parseApkInfo catches that.
	 */
	private static XmlResourceParser openManifestParser(File apkPath) throws IOException {
		Object assetManager = createAssetManager();
		int cookie = addAssetPath(apkPath, assetManager);
		return ((AssetManager) assetManager).openXmlResourceParser(cookie, "AndroidManifest.xml");
	}

	public static ApkInfo readApkInfo(AppInfo pkgInfo) {
		File apkPath = new File(pkgInfo.getApplicationInfo().sourceDir);
		return parseApkInfo(apkPath);
	}

	@SuppressLint("DefaultLocale")
	private static ApkInfo parseApkInfo(File apkPath) {
		ApkInfo pkgInfo = new ApkInfo();
		// The parser is closed by try-with-resources. Only attributes of uses-sdk tags are read;
		// all other tags are skipped.
		try (XmlResourceParser xmlParser = openManifestParser(apkPath)) {
			while (xmlParser.next() != XmlPullParser.END_DOCUMENT) {
				if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
					if (xmlParser.getName().equals("uses-sdk")) {
						for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
							switch (xmlParser.getAttributeName(i)) {
								case "minSdkVersion":
									pkgInfo.minSdk = xmlParser.getAttributeIntValue(i, defaultValue);
									break;
								case "targetSdkVersion":
									pkgInfo.targetSdk = xmlParser.getAttributeIntValue(i, defaultValue);
									break;
								case "compileSdkVersion":
									int compileSdk = xmlParser.getAttributeIntValue(i, defaultValue);
									break;
							}
						}
					}
				}
			}
			if (apkPath.length() > 0) {
				long bytes = apkPath.length();
				// Decimal megabytes: 12,345,678 bytes gives 12.345678, formatted as "12.35". The
				// format uses the default locale, so the decimal separator can differ.
				float mb = bytes / 1E06F;
				pkgInfo.apkSize = String.format("%.2f", mb);
			}
		} catch (Exception e) {
			Logger.errorWithThrowable(TAG, "", e);
		}
		return pkgInfo;
	}


	/**
	 * Result holder; a field stays at -1 or null when its value could not be read.
	 */
	public static class ApkInfo {
		public int minSdk = defaultValue;
		public int targetSdk = defaultValue;
		public String apkSize;
	}

}

/*
 * Serves read-only file descriptors for media bundled with the app, so a player can open that
 * media through a content URI. openAssetFile takes the URI's last path segment as a file name and
 * tries the APK assets first. When that lookup throws FileNotFoundException, it looks the same
 * name up under "assets/" inside the APK expansion zip. getAuthority builds the URI prefix that
 * callers use. The query, insert, update, delete and type methods do no work.
 */
package com.dallatec.video.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.dallatec.video.comm.obb.APKExpansionSupport;
import com.dallatec.video.comm.obb.ZipResourceFile;
import com.dallatec.video.log.SDKLog;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoContentProvider extends ContentProvider {

	private static final String TAG = "VideoContentProvider";
	
    @Override
    public boolean onCreate() {
    	return false;
    }
	
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // The base ContentProvider implementation forwards to the five-argument query, so this
        // also returns null.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    public static String getAuthority(Context context) {
		return getAuthority(context.getPackageName());
	}

    public static String getAuthority(String pkg) {
		return "content://" + pkg + ".VideoContentProvider";
	}
	
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    	SDKLog.d(TAG, "openAssetFile uri:" + uri.toString() + ", mode:" + mode);
    	AssetManager mgr = getContext().getAssets();
        String filename = uri.getLastPathSegment();
		if (filename == null) {
			throw new FileNotFoundException();
		}
		
		AssetFileDescriptor afd = null;
		try {
			// openFd needs the asset stored uncompressed in the APK. A missing asset raises
			// FileNotFoundException and sends the lookup to the expansion file as
			// assets/intro.mp4. Other IO errors are logged and null is returned.
			afd = mgr.openFd(filename);
		} catch (FileNotFoundException e) {
			// not packed in the APK assets, fall back to the expansion file
			afd = openAssetFileFromObb("assets/" + filename);
		} catch (IOException e) {
			SDKLog.e(TAG, "openAssetFile err:", e);
		}
		return afd;
    }

	private AssetFileDescriptor openAssetFileFromObb(String filename) {
		try {
			SDKLog.d(TAG, "openAssetFileFromObb fileName:" + filename);
			String packageName = getContext().getPackageName();
			PackageInfo packageInfo =  getContext().getPackageManager().getPackageInfo(packageName, 0);
			// Passes the installed versionCode and 0 as the version arguments. A missing zip or a
			// name absent from it yields null, and any exception is logged and also gives null.
			ZipResourceFile zipResourceFile = APKExpansionSupport.getAPKExpansionZipFile(getContext(), packageInfo.versionCode, 0);
			if (zipResourceFile != null) {
				AssetFileDescriptor afd = zipResourceFile.getAssetFileDescriptor(filename);
				return afd;
			}
		} catch (Exception e) {
			SDKLog.e(TAG, "openAssetFileFromObb err:", e);
		}
		return null;
	}
    
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // arbitrary return
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}

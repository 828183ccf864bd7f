/*
 * Helpers for the game: parse a JSON object, build the path of the app's main expansion file from
 * its version code and package name, and unpack a zip archive into a folder. Failures are logged
 * under TAG rather than thrown. Bad JSON yields null, and a failed unzip stops at the failing
 * entry.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class Utils {
    private static final String TAG = "cocos2d-x.Utils";

    private static Utils mInstace;
    public static Utils getInstance() {
        if (mInstace == null)
            mInstace = new Utils();
        return mInstace;
    }

    /**
     * The parsed object, or null when str is not a JSON object.
     */
    public static JSONObject getJsonObjFromString(String str) {
        try {
            return new JSONObject(str);
        } catch (Exception e) {
            Log.e(TAG, "not a json object: " + str);
            return null;
        }
    }

    /**
     * The path of the app's main expansion file: main.<versionCode>.<package>.obb in its OBB folder.
     */
    public String getObbFilepath() {
        Context ctx = AppActivity.getContext();
        // Stays 0 if the package lookup fails, which gives a path like main.0.<package>.obb.
        int versionCode = 0;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info " + e.getMessage());
        }
        // For example, version code 12 gives main.12.<package>.obb inside getObbDir().
        return new File(ctx.getObbDir(), "main." + versionCode + "." + ctx.getPackageName() + ".obb").getPath();
    }

    /**
     * Unpacks every entry of the zip file into destDir, creating folders as needed.
     */
    public static void unzipFile(String zipPath, String destDir) {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Files can appear before, or without, their folder entries, so the parent folders
                // are created first.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // Files written before the failure stay on disk.
            Log.e(TAG, "unzip " + zipPath + " failed: " + e.getMessage());
        }
    }
}

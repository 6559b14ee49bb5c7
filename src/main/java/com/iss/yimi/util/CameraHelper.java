/*
 * Two static camera checks: one asks PackageManager whether this app's package holds the CAMERA
 * permission, and the other tries to open the default camera and reports whether that worked.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraHelper {
	public static boolean hasCameraPermission(Context context) {
		PackageManager pm = context.getPackageManager(); //得到PackageManager
		// Fallback name, used only when looking up the app's own package info throws.
		String pkName = "com.iss.yimi";
		try {
			pkName = pm.getPackageInfo(context.getPackageName(), 0).packageName; //得到包的名字
		} catch (PackageManager.NameNotFoundException e) {
		}
		boolean permission = (PackageManager.PERMISSION_GRANTED == 
				pm.checkPermission("android.permission.CAMERA", pkName)); //判断是否有这个权限
		return permission;
	}
	
	public static boolean isCameraAvailable(){
        Camera camera = null;
        boolean available = true;
        try{
            // Any exception while opening or rotating means unavailable; a camera that did open is
            // released afterwards so other code can open it.
            camera = Camera.open();
            camera.setDisplayOrientation(90);
        }
        catch (Exception ex){
            available = false;
        }
        if(camera != null){
            camera.release();
        }

        return available;
    }
}

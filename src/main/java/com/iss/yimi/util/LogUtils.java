/*
 * Thin wrappers over Android's Log that print only when AppLogger.DEBUG is on. b and e are short
 * aliases for debug and error. write also logs to logcat and appends a timestamped line to a log
 * file on external storage.
 */
package com.iss.yimi.util;

import android.util.Log;

import com.pelvano.android.core.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class LogUtils {
    /**
     * Fixed once when the class initializes. When it is false, every method here, write included,
     * does nothing.
     */
    private static final boolean DEBUG = AppLogger.DEBUG;

    public static void verbose(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void b(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void printStackTrace(Exception e) {
        if (DEBUG) {
            e.printStackTrace();
        }
    }

    /**
     * Lines are appended as a newline, the time as "yyyy-MM-dd HH:mm:ss", " > " and then the
     * message. When no SD card is mounted, only the logcat line is written.
     */
    public static void write(String str){
    	if(DEBUG){
    		error("Write", str);
        	if(FileUtils.getInstance().isSdCardMounted()){
        		String filePath = FileUtils.getInstance().getExternalDirPath("/Log")+"/log.txt";
        		File file = new File(filePath);
        		StringBuffer sb = new StringBuffer();
        		sb.append("\n");
        		sb.append(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        		sb.append(" > ");
        		sb.append(str);
        		FileOutputStream fos = null;
        		OutputStreamWriter osw = null;
        		try {
        			 // Opened in append mode, so log.txt grows across calls and is never truncated
        			 // here.
        			 fos = new FileOutputStream(file, true);
        			 osw = new OutputStreamWriter(fos,"utf-8");
        			 osw.write(sb.toString());
        			 osw.flush();
        		}catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}finally{
					// The writer is closed before the stream. An IOException while closing is
					// printed, not rethrown.
					try {
						if(osw!=null){
							osw.close();
						}
						if(fos!=null){
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
        	}
    	}
    }
}

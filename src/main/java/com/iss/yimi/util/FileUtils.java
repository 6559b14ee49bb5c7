package com.iss.yimi.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.pelvano.android.core.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App file helpers: cache directories, hashed cache names, text/base64/object files. The plain
 * static file operations of the core library (com.pelvano.android.core.b.FileUtils) are reused
 * where they do the same thing.
 */
public class FileUtils {

    private static FileUtils instance = null;

    private FileUtils() {
    }

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    public boolean isSdCardMounted() {
        return com.pelvano.android.core.b.FileUtils.isExternalStorageMounted();
    }

    /**
     * External storage root + dir, e.g. "/YIMI/im/voice/" gives "/sdcard/YIMI/im/voice/". The
     * directory is created. Returns null when external storage is not mounted.
     */
    public String getExternalDirPath(String dir) {
        if (!isSdCardMounted()) {
            return null;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + dir;
        new File(path).mkdirs();
        return path;
    }

    /**
     * Like getExternalDirPath, but falls back to the app's private files directory when external
     * storage is not mounted, so it never returns null.
     */
    public String getDirPath(Context context, String dir) {
        String path = getExternalDirPath(dir);
        if (path == null) {
            path = context.getFilesDir().getAbsolutePath() + dir;
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * Where the image at url is cached: the shared image cache directory plus its hashed name.
     */
    public String getImageCachePath(Context context, String url) {
        return getDirPath(context, "/YIMI/cache/img/") + hashName(url);
    }

    /**
     * File name for a cached download: the MD5 of the url, so one url always maps to one file.
     */
    public String hashName(String url) {
        return md5Hex(url == null ? "" : url);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new name from the current time to the millisecond plus the extension, e.g.
     * generateMediaFileName(".jpg") gives "20240101123045123.jpg".
     */
    public String generateMediaFileName(String extension) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + extension;
    }

    /**
     * True only for an existing file; a directory or null path gives false.
     */
    public boolean fileExists(String path) {
        return path != null && com.pelvano.android.core.b.FileUtils.fileExists("", path);
    }

    public void setModifiedTime(String path, long time) {
        File file = new File(path);
        if (file.exists()) {
            file.setLastModified(time);
        }
    }

    /**
     * Copies source to target, creating target's directories. Returns false when it fails.
     */
    public boolean copyFile(String source, String target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File targetFile = new File(target);
            if (targetFile.getParentFile() != null) {
                targetFile.getParentFile().mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            ToastUtil.closeStream(in);
            ToastUtil.closeStream(out);
        }
    }

    /**
     * Writes the bytes given as Base64 text (as readFileEncoded gives them) as the whole content of
     * the file, replacing what was there. Failures are printed only.
     */
    public void writeStringToFile(String path, String content) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(com.pelvano.android.core.b.FileUtils.createFile(path));
            out.write(Base64.decode(content, Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ToastUtil.closeStream(out);
        }
    }

    /**
     * Writes the text as the whole content of the file, replacing what was there. Failures are
     * printed only.
     */
    public void overwriteLine(String path, String content) {
        try {
            com.pelvano.android.core.b.FileUtils.writeFile(path, content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file as UTF-8 text, line breaks kept. Returns "" when it cannot be read.
     */
    public String readTextFile(String path) {
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return "";
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The file's bytes as Base64 text without line breaks (for sending files in IM messages).
     * Returns "" when it cannot be read.
     */
    public String readFileEncoded(String path) {
        byte[] bytes = readBytes(path);
        if (bytes == null) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private byte[] readBytes(String path) {
        FileInputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) != -1) {
                off += len;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            ToastUtil.closeStream(in);
        }
    }

    /**
     * Serializes the object to the app's private file named key. Failures are printed only.
     */
    public void writeObject(Context context, String key, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
            out.writeObject(object);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ToastUtil.closeStream(out);
        }
    }

    /**
     * Reads back what writeObject stored under key; null when there is none or it cannot be read.
     */
    public Object readObject(Context context, String key) {
        if (!context.getFileStreamPath(key).exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(key));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ToastUtil.closeStream(in);
        }
    }

    /**
     * Total size in bytes of a file, or of every file below a directory.
     */
    public long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Readable size: 512 gives "512B", 2048 gives "2.00KB", 3 145 728 gives "3.00MB".
     */
    public String formatSize(Long size) {
        long bytes = size == null ? 0 : size;
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return df.format(bytes / 1024d) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024d * 1024)) + "MB";
        }
        return df.format(bytes / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes the directory with everything below it (or the file).
     */
    public void removedir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                removedir(child);
            }
        }
        dir.delete();
    }
}

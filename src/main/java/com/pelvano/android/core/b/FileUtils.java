/*
 * Static helpers over plain java.io for local files. They create files together with their
 * directories, check for existence, delete, copy, save bitmaps as JPEG, write and read text, and
 * clear directory trees. Most methods join location and fileName by plain string concatenation, so
 * location must end with a separator. Streams are closed in finally blocks through
 * ToastUtil.closeStream. Only writeFile is synchronized.
 */
package com.pelvano.android.core.b;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvano.android.core.ToastUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FileUtils {

    /**
     * Directory and file are named by concatenation: "/sd/app/" + "a.txt" gives "/sd/app/a.txt".
     * Without the trailing slash the file would be "/sd/appa.txt" beside the created "/sd/app". An
     * existing file is returned unchanged, and the results of mkdirs and createNewFile are
     * ignored.
     */
    public static File createFile(String location, String fileName)
            throws IOException {

        // is the directory exists? no, create at first.

        File path = new File(location);
        if (!path.exists()) {
            path.mkdirs();
        }

        File f = new File(location + fileName);
        // 没有文件就创建
        if (!f.exists()) {
            f.createNewFile();
        }
        return f;
    }

    public static File createFile(String absFileName) throws IOException {

        // Splits after the last slash. For "/data/x/log.txt" lastIndexOf gives 7, so location is
        // "/data/x/" and the name is "log.txt". With no slash the index becomes 0, so location is
        // "" and the whole string is the name.
        int separator = absFileName.lastIndexOf("/") + 1;
        return createFile(absFileName.substring(0, separator),
                absFileName.substring(separator));
    }

    /**
     * Deletes only regular files; a directory at that path fails fileExists and is left alone.
     */
    public static void deleteFile(String location, String fileName) {

        if (fileExists(location, fileName)) {

            new File(location + fileName).delete();
        }
    }

    public static boolean fileExists(String location, String fileName) {

        File f = new File(location + fileName);
        // True only for something that exists and is not a directory.
        return f.exists() & !f.isDirectory();
    }

    public static boolean copyFile(String sLocation, String sFileName,
                                   String tLocation, String tFileName) {

        boolean rs = false;

        if (fileExists(sLocation, sFileName)) {

            FileInputStream in = null;
            BufferedInputStream bis = null;
            FileOutputStream out = null;
            BufferedOutputStream bos = null;
            try {

                // File(parent, child) inserts a separator itself, while fileExists and createFile
                // concatenate strings. The checks and the copy name the same file only when the
                // location ends with a separator.
                File source = new File(sLocation, sFileName);
                File target = new File(tLocation, tFileName);

                if (!fileExists(tLocation, tFileName)) {

                    createFile(tLocation, tFileName);
                }

                in = new FileInputStream(source);
                bis = new BufferedInputStream(in);
                out = new FileOutputStream(target);
                bos = new BufferedOutputStream(out);

                byte[] b = new byte[8192];
                int len = 0;
                // Copies in 8 KB chunks until read returns -1. FileOutputStream truncates the
                // target first, so a longer old target leaves no stale tail.
                while ((len = in.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                bos.flush();

                // Set only after the whole copy is flushed. A missing source, or any exception
                // (which is printed), leaves the result false.
                rs = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                ToastUtil.closeStream(bis);
                ToastUtil.closeStream(in);
                ToastUtil.closeStream(bos);
                ToastUtil.closeStream(out);
            }
        }

        return rs;
    }

    /**
     * A null bitmap writes nothing. Here fileName comes before location, the reverse of
     * createFile. The image is written as JPEG at quality 75 into a file created along with its
     * directories.
     */
    public static void saveBitmap(Bitmap bm, String fileName, String location) throws IOException {

        if (bm != null) {
            File bmFile = createFile(location, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(bmFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
            } finally {
                ToastUtil.closeStream(out);
            }
        }
    }

    /**
     * location is the full file path here and its parent directory is not created, so
     * createNewFile throws IOException if that directory is missing.
     */
    public static void saveBitmap(Bitmap bm, String location) throws IOException {

        if (bm != null) {
            File bmFile = new File(location);
            if (!bmFile.exists()) {
                bmFile.createNewFile();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(location);
                bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
            } finally {
                ToastUtil.closeStream(out);
            }
        }
    }

    public synchronized static void writeFile(String absFileName, String body)
            throws IOException {

        File file = createFile(absFileName);

        // "rws" makes each write reach the device together with file metadata before returning.
        RandomAccessFile raf = new RandomAccessFile(file, "rws");
        try {
            byte[] dataByte = body.getBytes();
            // Truncating to the new length matters when the file is reused: an old 10-byte file
            // written with "abcd" ends up 4 bytes long rather than "abcd" followed by six old
            // bytes. getBytes uses the platform default charset.
            raf.setLength(dataByte.length);
            raf.write(dataByte);
        } finally {
            ToastUtil.closeStream(raf);
        }
    }

    public static String readFile(String location, String fileName)
            throws IOException {

        // Null parts are treated as empty strings, so a null location reads fileName relative to
        // the working directory.
        location = (location == null ? "" : location);
        fileName = (fileName == null ? "" : fileName);

        FileInputStream inputStream = new FileInputStream(location + fileName);
        return readStream(inputStream);
    }

    private static String readStream(InputStream inputStream) throws IOException {

        InputStreamReader inputStreamReader = null;
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;

        try {
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines starting with "//" or "#" are dropped and the rest are joined with no line
                // breaks. For example, "a\n#x\nb" reads as "ab".
                if (!line.startsWith("//") && !line.startsWith("#")) {
                    buffer.append(line);
                }
            }
        } finally {
            ToastUtil.closeStream(reader);
            ToastUtil.closeStream(inputStreamReader);
            ToastUtil.closeStream(inputStream);
        }

        return buffer.toString();
    }

    public static boolean isExternalStorageMounted() {

        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Files are deleted, and directories are walked recursively. A directory is deleted only when
     * list() returns null. An empty directory yields an empty array, not null, so it stays in
     * place after its contents are removed.
     */
    public static void clearFilePath(String path) {
        File dirFile = new File(path);
        if (dirFile.exists()) {
            if (dirFile.isFile()) {
                dirFile.delete();
            } else if (dirFile.isDirectory()) {
                String[] children = dirFile.list();
                if (children == null) {
                    dirFile.delete();
                } else {
                    for (String s : children) {
                        clearFilePath(new File(dirFile, s).getPath());
                    }
                }
            }
        }
    }
}

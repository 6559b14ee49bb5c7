package com.iss.yimi.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.AlbumActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 照片工具类
 */
public class PhotoUtils {

	// 照片保存目录
	private static final String PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YIMI/photo/";
    
    public static final String SDCARD_PATH="/sdcard";
    public static final String SDCARD_MNT_PATH="/mnt/sdcard";
    
	// 剪切请求码
	public static final int TYPE_CROP = 0;

	// 相机请求码
	public static final int TYPE_CAMERA = 1;

	// 相册请求码
	public static final int TYPE_ALBUM = 2;
	
	// 多重复相册请求码
	public static final int TYPE_ALBUM_MULTI = 3;

	// 屏幕宽度
	private  int screenWidth=720;
	// 屏幕高度
	private int screenHeight=1280;

	// 裁剪输出Uri
	private Uri cropUri;

	// 头像文件
	private File protraitFile;

	/**
	 * Absolute path of the most recent target file, always set together with protraitFile and
	 * cropUri by createCropFileUri, createCropFileUriFromPath, saveBitmapAsUri and
	 * createCameraFileUri.
	 */
	private String protraitPath;

	/**
	 * Created lazily by getInstance; the target fields live on this one object, so every caller
	 * shares and can overwrite them.
	 */
	private static PhotoUtils instance = null;
	
	public Uri getCropUri() {
		return cropUri;
	}

	public void setCropUri(Uri cropUri) {
		this.cropUri = cropUri;
	}

	public File getProtraitFile() {
		return protraitFile;
	}

	public void setProtraitFile(File protraitFile) {
		this.protraitFile = protraitFile;
	}

	public String getProtraitPath() {
		return protraitPath;
	}

	public void setProtraitPath(String protraitPath) {
		this.protraitPath = protraitPath;
	}

	private PhotoUtils() {
	}
	
	/**
	 * The synchronized lock makes sure only one instance is created even if two threads call this
	 * at first use; the instance's fields get no such guard.
	 */
	public static synchronized PhotoUtils getInstance() {
		if (instance == null) {
			instance = new PhotoUtils();
		}
		return instance;
	}
	
	/**
	 * 将bitmap全压缩,以指定的名称保存到context.fileList
	 * 
	 * @param context   context
	 * @param fileName   保存的文件名
	 * @param bitmap    待保存的bitmap对象
	 * @throws IOException
	 */
	public void saveBitmap(Context context, String fileName, Bitmap bitmap) throws IOException {
		// Quality 100 is the highest JPEG quality, so the least data is lost.
		saveBitmap(context, fileName, bitmap, 100);
	}
	
	/**
	 * 将bitmap以指定的质量比例compress,压缩，以指定的名称保存到context.fileList
	 * 
	 * @param context   context
	 * @param fileName   保存的文件名
	 * @param bitmap    待保存的bitmap对象
	 * @param quality   指定压缩的质量比例
	 * @throws IOException
	 */
	public void saveBitmap(Context context, String fileName, Bitmap bitmap, int quality) throws IOException {
		// Any null argument makes this return silently without creating a file.
		if (bitmap == null || fileName == null || context == null) {
			return;
		}
		
		// MODE_PRIVATE writes into the app's own files directory and replaces any existing file
		// with that name; Android rejects a fileName that contains a path separator.
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole JPEG is encoded into memory first and then written in one call.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		
		byte[] byteArray = baos.toByteArray();
		try {
			fos.write(byteArray);
		} finally {
			fos.close();
		}
	}

	/**
	 * 加载本地图片，按屏幕尺寸采样
	 * @param context 
	 * @param file
	 * @return
	 */
	public Bitmap loadBitmapForScreen(Context context, String file) {
		// With the starting values 720 and 1280, this branch runs only if a dimension has become
		// zero or negative; it then uses the real display size.
		if (screenWidth <= 0 || screenHeight <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		return decodeSampledFile(file, screenWidth, screenHeight);
	}

	/**
	 * 通过queryWidth,queryHeight压缩获取图片
	 * 
	 * @param path
	 * @param queryWidth
	 * @param queryHeight
	 * @return
	 */
	public Bitmap decodeSampledFile(String path, int queryWidth, int queryHeight) {
		Bitmap resultBitmap = null;
		// 加载只有图片大小等信息，不加载原始图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		// In bounds-only mode the decode returns null and only fills outWidth and outHeight; an
		// unreadable file leaves them at -1, so the loop below does not run.
		options.inJustDecodeBounds = true;
		resultBitmap = BitmapFactory.decodeFile(path, options);

		int oldBitmapWidth = options.outWidth;
		int oldBitmapHeight = options.outHeight;
		// 获得合适的采样率
		int scale = 1;
		// Halves while both sides still exceed the request. For example, 4000x3000 against
		// 720x1280 goes to 2000x1500 with scale 2, then 1000x750 with scale 4, and stops because
		// 750 is not above 1280. The other side may still be larger than requested.
		while (oldBitmapWidth > queryWidth && oldBitmapHeight > queryHeight) {
			oldBitmapWidth = oldBitmapWidth / 2;
			oldBitmapHeight = oldBitmapHeight / 2;
			scale = scale * 2;
		}

		// These flags let the system reclaim pixel memory on old platform versions; newer versions
		// ignore them.
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 设定大致的采样率
		options.inSampleSize = scale;
		// 真正的把图片加载出来
		options.inJustDecodeBounds = false;
		// 生成bitmap对象
		File bmpFile = new File(path);
		// If the file is missing, the null from the bounds pass is returned.
		if (bmpFile.exists()) {
			resultBitmap = BitmapFactory.decodeFile(path, options);
		}
		return resultBitmap;
	}
	
	
	/**
	 * 将bitmap以指定的质量比例compress,压缩，保存到指定的物理路径，目录不存在则先建立
	 * 
	 * @param path   保存的路径
	 * @param bitmap    待保存的bitmap对象
	 * @param quality   指定压缩的质量比例
	 * @throws IOException
	 */
	public void saveBitmapToFile(Context context, String path, Bitmap bitmap,
			int quality) throws IOException {
		if (bitmap != null) {
			// The parent directory is taken up to the last separator, so path must contain one;
			// otherwise substring is given -1 and throws.
			File file = new File(path.substring(0,path.lastIndexOf(File.separator)));
				if (!file.exists()) {
					file.mkdirs();
				}
			// FileOutputStream truncates any existing file at path.
			BufferedOutputStream stream = new BufferedOutputStream(
					new FileOutputStream(path));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				stream.flush();
			} finally {
				stream.close();
			}
			// Only with a context is the new file announced to the media scanner; a null context
			// skips that step, and a null bitmap skips everything.
			if (context != null) {
				scanMediaFile(context, path);
			}
		}
	}
	
    /** 
     * 将文件直接插入到媒体库中 
     * @param context 
     */  
	public void scanMediaFile(Context context, String filePath) {
		// A null or empty path does nothing.
		if (filePath != null && !filePath.equals("")) {
			Intent scanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filePath));
			scanIntent.setData(uri);
			// The scan-file broadcast asks the media scanner to index this single file so
			// galleries can list it.
			context.sendBroadcast(scanIntent);
		}
	}

    /**
     * 获取物理文件路径
     * @param uri
     * @return
     */
    public static String getPathFromUri(Uri uri) {

        String temp = Uri.decode(uri.toString());
        if (temp.startsWith("file://")) {
            File f = new File(uri.getPath());
            if(f.exists()){
            	 return f.getAbsolutePath();
            }
        }
        String pathfile = 	"file:///sdcard" + File.separator;
        String pathfile_mnt = "file:///mnt/sdcard" + File.separator;
        String filePath = null;
        if (temp.startsWith(pathfile)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ temp.substring(pathfile.length());
		} else if (temp.startsWith(pathfile_mnt)) {
			filePath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator
					+ temp.substring(pathfile_mnt
							.length());
		}
        return filePath;
    }
    /**
     * 根据Uri获取实际的照片路径
     * */
    public static String getRealPathFromUri(Activity context, Uri contentUri) {
    	 // Starts as an empty string, so a failed lookup on older versions returns "" rather than
    	 // null.
    	 String path = "";
		 // Below API 19 the content Uri is queried directly for its DATA column; from 19 on, the
		 // document-id route is used.
		 if (Build.VERSION.SDK_INT < 19) {
        //获取游标
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if(cursor != null){
        	// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
        	// column.
        	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
			path = cursor.getString(column_index);
        }
        // The cursor is closed once the first row has been read.
        if (cursor != null) {
            cursor.close();
        	}
        }
		}else{
			 path = getPathFromDocumentUri(context, contentUri);
		}
        return path;
    }
    
    /**
     * 根据Uri返回实际的照片路径
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)   
	public static String getPathFromDocumentUri(Context context, Uri uri) {
		String path = "";
		// Only document Uris have an id; anything else gives null, and the method returns "".
		String docId = DocumentsContract.isDocumentUri(context, uri) ? DocumentsContract.getDocumentId(uri) : null;
		if (!TextUtils.isEmpty(docId) && docId.contains(":")) {
			// For example, a document id "image:1234" gives "1234", which is matched against _ID
			// in the external images table. So only images indexed there are found.
			String id = docId.split(":")[1]; // 解析出数字格式的id
			String[] projection = { MediaStore.Images.Media.DATA };
			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = context.getContentResolver().query(contentUri,
					projection, MediaStore.Images.Media._ID + "=?",
					new String[]{id}, null);

			// Only the first matching row is used; no match leaves path as "".
			int columnIndex = cursor.getColumnIndex(projection[0]);
			if (cursor.moveToFirst()) { 
				path = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return path;
	}
    
    /**
     * 根据Uri返回压缩后的Bitmap
     * */
    public static Bitmap loadBitmapFromUri(Activity context, Uri uri){
    	Bitmap bitmap = null;
        InputStream ins = null;
        InputStream fis = null;
        try {
            // The stream is opened twice because the bounds pass consumes the first one.
            ins = context.getContentResolver().openInputStream(uri);
 
            BitmapFactory.Options opts = new BitmapFactory.Options();
            
            //只解析图片大小，不加载到内存
            opts.inJustDecodeBounds = true;
            
            // 抖动
            opts.inDither = true;
            // 设置解码模式
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            
            BitmapFactory.decodeStream(ins, null, opts);

            int inWidth = opts.outWidth;
            int inHeight = opts.outHeight;

            // A -1 size means the image header could not be decoded; the finally block still
            // closes ins.
            if (inWidth == -1 || inHeight == -1) {
                return null;
            }

            float maxWidth = 480;
            float maxHeight = 800;

            int ratio = 1;
            // Only the longer side is checked against its limit: 480 for landscape, 800 for
            // portrait. For example, 2400x1600 gives (int)(2400/480)=5. Square images are
            // checked against 800 like portrait ones.
            if (inWidth > inHeight && inWidth > maxWidth) {
                ratio = (int) (inWidth / maxWidth);
            } else if (inWidth <= inHeight && inHeight > maxHeight) {
                ratio = (int) (inHeight / maxHeight);
            } else {
                ratio = 1;
            }
            
            // The decoder rounds a sample size that is not a power of two down to one, so a ratio
            // of 5 actually samples by 4.
            if (ratio > 0) {
                opts.inSampleSize = ratio;
            }
            else{
                opts.inSampleSize = 1;
            }
            
            opts.inJustDecodeBounds = false;
            
            fis = context.getContentResolver().openInputStream(uri);

            Bitmap oldBitmap = BitmapFactory.decodeStream(fis, null, opts);
            
            // fis is closed here and again in finally, so the stream is released even if
            // compressBitmap fails.
            fis.close();

            // The sampled bitmap is then re-encoded until it is at most about 100 KB.
            bitmap = compressBitmap(oldBitmap);
            
        } catch (Exception e) {
            // 读取失败时返回已得到的结果
        } finally {
            
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
            }
            try {
				if (fis != null) {
				    fis.close();
				}
			} catch (IOException e) {
			}
        }
        
        return bitmap;    
    }
    
    /**
     * Returns a new bitmap decoded from the compressed JPEG and leaves image unchanged; image must
     * not be null. The loop keeps going while the size is over 100 KB after integer division, so
     * it stops below 103424 bytes. Because options is reduced after each compress, the qualities
     * tried are 100, 100, 90, 80 and so on.
     */
    public static Bitmap compressBitmap(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
		while (baos.toByteArray().length / 1024 > 100) {
			// 重置baos即清空baos
			baos.reset();
			// 这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		return BitmapFactory.decodeStream(isBm, null, null);
	}

    /** 
     * 生成一个文件URI
     * @param uri
     * @return 返回一个FILE URI
     */
    public static Uri toFileUri(Activity activity,Uri uri) {
		// 4.4及以上通过content获取路径
		if (Build.VERSION.SDK_INT >= 19) {
			// On API 19 and above the Uri is turned into a file Uri only if a path resolves to an
			// existing file; otherwise, and below 19, the input Uri is returned as is.
			String filePath = PhotoUtils.getPathFromUri(uri);
			if (StringUtils.isBlank(filePath)) {
				filePath = PhotoUtils.getRealPathFromUri(activity, uri);
			}
			File file = new File(filePath);
			if (file.exists()) {
				uri = Uri.fromFile(file);
			}
		}
		return uri;
	}

	/**
	 * 获取URI
	 * 
	 * @param path
	 * @return
	 */
	public Uri getUriFromPath(Activity activity,String path) {
		// Returns null when no file exists at path.
		File file = new File(path);
		if (file.exists()) {
			return Uri.fromFile(file);
		} else {
			return null;
		}
	}

    /**
     * 根据uri获取图片实际路径
     * @return
     */
    public String getPhotoPath(Activity activity,Uri uri){
    	// The prefix rewrite is tried first and the MediaStore lookup is used only when that gives
    	// a blank path.
    	String filePath=PhotoUtils.getPathFromUri(uri);
    	if (StringUtils.isBlank(filePath)) {
			filePath = PhotoUtils.getRealPathFromUri(activity, uri);
		}
    	// The resolved path is returned only when FileTypeUtil classifies its extension as
    	// "photo"; any other type gives null.
    	if("photo".equals(FileTypeUtil.getFileType(FileNameUtil.getExtension(filePath)))){
    		return filePath;
    	}else{
    		return null;
    	}
    }
    
    
    
	/**
	 * 选择图片裁剪
	 * 
	 * @param sourceUri
	 */
	@SuppressLint("SdCardPath")
	private Uri createCropFileUri(Activity activity,Uri sourceUri) {  
		 // Needs mounted external storage; otherwise it shows a toast, returns null and leaves the
		 // target fields unchanged.
		 if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
             File tempFile = new File(PHOTO_DIR);
             if (!tempFile.exists()) {
                 tempFile.mkdirs();
             }
             // 用当前时间给取得的图片命名
             SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
             String filename = sdf.format(new Date());
             String filePath = PhotoUtils.getPathFromUri(sourceUri);
             if (StringUtils.isBlank(filePath)) {
 				filePath = PhotoUtils.getRealPathFromUri(activity, sourceUri);
 			}
             // The crop output keeps the source's extension and falls back to jpg when that
             // extension is blank.
             String fileExtension = FileNameUtil.getExtension(filePath);
             if(StringUtils.isBlank(fileExtension)){
            	 fileExtension = "jpg";
             }
             protraitPath = PHOTO_DIR + "yimi_crop_"
                     + filename + "."+ fileExtension;
             protraitFile = new File(protraitPath);
             cropUri = Uri.fromFile(protraitFile);
         } else {
             Toast.makeText(activity, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
                     .show();
             return null;
         }
		return cropUri;
	}
	
	/**
	 * 选择图片裁剪
	 * 
	 * @param imagePath
	 */
	private Uri createCropFileUriFromPath(Activity activity,String imagePath) {  
		 // Same as createCropFileUri, but the extension comes directly from imagePath with no Uri
		 // lookup.
		 if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
             File tempFile = new File(PHOTO_DIR);
             if (!tempFile.exists()) {
                 tempFile.mkdirs();
             }
             // 用当前时间给取得的图片命名
             SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
             String filename = sdf.format(new Date());
             String fileExtension = FileNameUtil.getExtension(imagePath);
             if(StringUtils.isBlank(fileExtension)){
            	 fileExtension = "jpg";
             }
             protraitPath = PHOTO_DIR + "yimi_crop_"
                     + filename + "."+ fileExtension;
             protraitFile = new File(protraitPath);
             cropUri = Uri.fromFile(protraitFile);
         } else {
             Toast.makeText(activity, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
                     .show();
             return null;
         }
		return cropUri;
	}

	/**
	 * 将bitmap保存为Uri，并返回Uri
	 * 
	 * @param bitmap
	 */
	@SuppressLint("SdCardPath")
	public Uri saveBitmapAsUri(Context context,Bitmap bitmap) {  
		 // The target fields are set before the write, so if saving fails they still point at the
		 // intended file, which may not exist; the IOException is only printed.
		 if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
             File tempFile = new File(PHOTO_DIR);
             if (!tempFile.exists()) {
                 tempFile.mkdirs();
             }
             // 用当前时间给取得的图片命名
             SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
             String filename = sdf.format(new Date());
             // Always .jpg, since saveBitmapToFile always encodes JPEG.
             protraitPath = PHOTO_DIR + "yimi_crop_" + filename + ".jpg";
             try {
            	protraitFile = new File(protraitPath);
                cropUri = Uri.fromFile(protraitFile);
            	saveBitmapToFile(context, protraitPath, bitmap, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}
         } else {
             Toast.makeText(context, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT)
                     .show();
             return null;
         }
		return cropUri;
	}

	
	/**
     * 根据已存在的文件，请求裁剪, 显示图标，横竖比例可设置
     * 
     * @param sourceUri   源文件Uri
     * @param outputX       保存时宽
     * @param outputY       保存时高
     */
    public void startCropActivity(Activity activity, Uri sourceUri, int outputX, int outputY) {
    	// 第一步
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On API 19 and above the crop screen gets a file Uri when the source resolves to an
        // existing file.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
			intent.setDataAndType(toFileUri(activity,sourceUri), "image/*");
		} else {
			intent.setDataAndType(sourceUri, "image/*");
		}
        
		intent.putExtra("crop", "true");//发送裁剪信号

		// 非原生裁剪时要求返回bitmap数据
		if (!DeviceUtil.isCropNative()) {
			// When DeviceUtil.isCropNative() is false, the crop screen is also asked to return the
			// bitmap in the result data.
			intent.putExtra("return-data", true);
		}
		
		// Besides returning the output Uri, this stores the target in the shared fields; with
		// unmounted storage the output extra is null.
		intent.putExtra("output", createCropFileUri(activity,sourceUri));
        intent.putExtra("crop", "true");
        
		// The aspect ratio is taken from the output size, so 300 and 300 ask for a square crop.
		intent.putExtra("aspectX", outputX);//宽高比例
		intent.putExtra("aspectY", outputY);//宽高比例
        
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true); //黑边
        
        intent.putExtra("scaleUpIfNeeded", true);//黑边
		
        // The result comes back to the activity with request code TYPE_CROP.
        activity.startActivityForResult(intent, TYPE_CROP);
    }
    
    /**
     * 根据已存在的文件，请求裁剪, 显示图标，横竖比例可设置
     *
     *
     */
    public void startCropActivityNoFlag(Activity activity, Uri sourceUri, int outputX, int outputY) {
    	// 第一步
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Builds the same intent as startCropActivity, except that no "crop" extra is put.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
			intent.setDataAndType(toFileUri(activity,sourceUri), "image/*");
		} else {
			intent.setDataAndType(sourceUri, "image/*");
		}

		// 非原生裁剪时要求返回bitmap数据
		if (!DeviceUtil.isCropNative()) {
			intent.putExtra("return-data", true);
		}
		
		intent.putExtra("output", createCropFileUri(activity,sourceUri));
        
		intent.putExtra("aspectX", outputX);//宽高比例
		intent.putExtra("aspectY", outputY);//宽高比例

		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true); //黑边

        intent.putExtra("scaleUpIfNeeded", true);//黑边

        activity.startActivityForResult(intent, TYPE_CROP);
    }
    
    /**
     * 根据已存在的文件，Intent传递，请求裁剪, 显示图标，横竖比例可设置
     *
     *
     */
    public void startCropActivityForResult(Activity activity, Uri sourceUri, int outputX, int outputY, int requestCode) {
    	// 第一步
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Builds the same intent as startCropActivityNoFlag but reports back with the caller's
        // requestCode.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
			intent.setDataAndType(toFileUri(activity,sourceUri), "image/*");
		} else {
			intent.setDataAndType(sourceUri, "image/*");
		}

		// 非原生裁剪时要求返回bitmap数据
		if (!DeviceUtil.isCropNative()) {
			intent.putExtra("return-data", true);
		}
		
		
		intent.putExtra("output", createCropFileUri(activity,sourceUri));
        
		intent.putExtra("aspectX", outputX);//宽高比例
		intent.putExtra("aspectY", outputY);//宽高比例

		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true); //黑边

        intent.putExtra("scaleUpIfNeeded", true);//黑边

        activity.startActivityForResult(intent, requestCode);
    }

    
    /**
     * 根据已存在的文件，请求裁剪, 显示图标，横竖比例可设置
     * 
     * @param imagePath   图片路径
     * @param outputX       保存时宽
     * @param outputY       保存时高
     */
    public void startCropActivityFromPath(Activity activity, String imagePath, int outputX, int outputY) {
    	// 第一步
        Intent intent = new Intent("com.android.camera.action.CROP");
		// getUriFromPath returns null for a missing file, which leaves the intent with no data
		// Uri.
		intent.setDataAndType(getUriFromPath(activity,imagePath), "image/*");
		intent.putExtra("crop", "true");//发送裁剪信号

		// 非原生裁剪时要求返回bitmap数据
		if (!DeviceUtil.isCropNative()) {
			intent.putExtra("return-data", true);
		}
		
		// The output file is named from imagePath's extension and is stored in the shared target
		// fields.
		intent.putExtra("output", createCropFileUriFromPath(activity,imagePath));
        intent.putExtra("crop", "true");
        
		intent.putExtra("aspectX", outputX);//宽高比例
		intent.putExtra("aspectY", outputY);//宽高比例
        
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true); //黑边
        
        intent.putExtra("scaleUpIfNeeded", true);//黑边
		
        activity.startActivityForResult(intent, TYPE_CROP);
    }


    /**
     * 以Dialog方式请求输入源,启动Activity后收到onActivityResult。通过data.getData()
     * 获得Uri,通过PhotoUtils.getPhotoPath(this, uri)来将Uri内的图片转化为路径。
     * 
     * 
     * @param srcArray 选择来源，可直接传递字符串
     * @param activity
     */
    public void showImageSourceDialog(final Activity activity,
    		CharSequence[] srcArray) {
        new AlertDialog.Builder(activity)
                .setTitle("请选择图片")
                .setIcon(android.R.drawable.btn_star)
                .setItems(srcArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 opens the album and item 1 the camera; any other index
                                // does nothing, so srcArray must list the sources in that order.
                                if (which == 0) {
                                	//相册中选取图片
                                	startImagePick(activity);
                                } else if (which == 1) {
                                	//拍照获取图片
                                	startActionCamera(activity);
                                }
                            }
                        }).create().show();
    }

    
    /**
     * 使用Intent方式请求从相册选择照片,启动Activity后收到onActivityResult。通过data.getData()获得Uri
     */
	public void startImagePick(Activity activity) {
		/* 跳转到相册选择页面 */
		Intent intent = new Intent();
		// Opens the in-app AlbumActivity limited to one selection; the result comes back with
		// request code TYPE_ALBUM.
		intent.setClass(activity, AlbumActivity.class);
		/* 取得相片后返回本画面 */
		intent.putExtra("MAX_SELECT", 1);
		// Direct_complete is passed to the album screen together with the one-item limit.
		intent.putExtra("Direct_complete", true); // 点击直接完成
		activity.startActivityForResult(intent, TYPE_ALBUM);
	}
	
    /**
     * 使用Intent方式请求从相册选择照片,启动Activity后收到onActivityResult()函数回调
     * @param requestCode  启动Activity时的请求码
     */
	public void startImagePickForResult(Activity activity, int requestCode) {
		/* 跳转到相册选择页面 */
		Intent intent = new Intent();
		intent.setClass(activity, AlbumActivity.class);
		/* 取得相片后返回本画面 */
		intent.putExtra("MAX_SELECT", 1);
		intent.putExtra("Direct_complete", true); // 点击直接完成
		activity.startActivityForResult(intent, requestCode);
	}
    
	
	/**
     * 使用Intent方式请求拍照获得照片,启动Activity后收到onActivityResult()函数回调
     */
	public void startActionCamera(Activity activity) {
		 // If the camera is unavailable, a prompt with a no-op click handler is shown and nothing
		 // is launched.
		 if (!CameraHelper.isCameraAvailable()) {// 相机不可用，给提示
			DialogUtils.showDefaultPrompt(activity, activity.getResources().getString(R.string.permission_camera), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			}, null);
			 return;
         }
		/* 跳转到拍照页面 */
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		/* 取得照相后返回本画面 */
		intent.putExtra("output", createCameraFileUri());
		// The camera writes to the file from createCameraFileUri, whose path is in protraitPath
		// when the result arrives; with unmounted storage the output extra is null.
		activity.startActivityForResult(intent, TYPE_CAMERA);
	}
	
	/**
     * 使用Intent方式请求拍照获得照片,启动Activity后收到onActivityResult()函数回调
     * @param requestCode  启动Activity时的请求码
     */
	public void startActionCameraForResult(Activity activity, int requestCode) {
		 if (!CameraHelper.isCameraAvailable()) {// 相机不可用，给提示
			DialogUtils.showDefaultPrompt(activity, activity.getResources().getString(R.string.permission_camera), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			}, null);
			 return;
         }
		/* 跳转到拍照页面 */
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		/* 取得照相后返回本画面 */
		intent.putExtra("output", createCameraFileUri());
		activity.startActivityForResult(intent, requestCode);
	}
	

    /**
     * 使用Intent方式请求从相册选择照片,启动Activity后收到onActivityResult(),指定选择的数目
     * 
     * @param count 数量
     */
	public void startAlbumPick(Activity activity, int count) {
		/* 跳转到相册选择页面 */
		Intent intent = new Intent();
		// Allows up to count selections and, unlike startImagePick, sends no Direct_complete flag;
		// the result uses request code TYPE_ALBUM_MULTI.
		intent.setClass(activity, AlbumActivity.class);
		/* 取得相片后返回本画面 */
		intent.putExtra("MAX_SELECT", count);
		activity.startActivityForResult(intent, TYPE_ALBUM_MULTI);
	}
	
    /**
     * 使用Intent方式请求从相册选择照片,启动Activity后收到onActivityResult(),指定选择的数目
     * 
     * @param count 数量
     * @param requestCode  启动Activity时的请求码
     */
	public void startAlbumForResult(Activity activity, int count, int requestCode) {
		/* 跳转到相册选择页面 */
		Intent intent = new Intent();
		intent.setClass(activity, AlbumActivity.class);
		/* 取得相片后返回本画面 */
		intent.putExtra("MAX_SELECT", count);
		// Same as startAlbumPick but with the caller's requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
	
	public  Bitmap scaleBitmap(Bitmap oriBitmap, int targetWidth) {
		
		// A null context and null cache path mean nothing is written to disk.
		return scaleBitmapAndCache(null, oriBitmap, targetWidth, null);
	}

	/**
	 * 生成拍照保存文件的Uri，SD卡未挂载时返回null
	 */
	private Uri createCameraFileUri() {
		 // Unlike the crop helpers, this gives no toast when storage is unmounted and only returns
		 // null.
		 if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
             File tempFile = new File(PHOTO_DIR);
             if (!tempFile.exists()) {
                 tempFile.mkdirs();
             }
             // 用当前时间给取得的图片命名
             SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
             String filename = sdf.format(new Date());
             protraitPath = PHOTO_DIR + "yimi_camera_" + filename + ".jpg";
             protraitFile = new File(protraitPath);
             cropUri = Uri.fromFile(protraitFile);
         } else {
             return null;
         }
		return cropUri;
	}
    
	
	/**
	 * 
	 * 将Bitmap按比例缩放，并缓存至指定路径
	 * 
	 * @param oriBitmap
	 * @param targetWidth
	 * @param cacheFilePath
	 * @return
	 */
	public Bitmap scaleBitmapAndCache(Context context,Bitmap oriBitmap, int targetWidth, String cacheFilePath) {
		Bitmap bmpResult = null;
		// oriBitmap must not be null. When the width already matches, the same object is returned
		// and nothing is cached, even if a cache path is given.
		int oriWidth = oriBitmap.getWidth();
		int oriHeight = oriBitmap.getHeight();
		if (oriWidth == targetWidth) {
			bmpResult = oriBitmap;
		} else {
			// The height keeps the aspect ratio with integer rounding down. For example, 1000x750
			// to width 500 gives 375 with both scales 0.5, while 1000x333 gives 166, a height
			// scale of about 0.4985.
			int targetHeight = targetWidth * oriHeight / oriWidth;
			float scaleWidth = (float) targetWidth / (float) oriWidth;
			float scaleHeight = (float) targetHeight / (float) oriHeight;

			// get matrix for resize
			Matrix matrix = new Matrix();

			// resize the bitmap
			matrix.postScale(scaleWidth, scaleHeight);

			// get the new bitmap
			bmpResult = Bitmap.createBitmap(oriBitmap, 0, 0, oriWidth,
					oriHeight, matrix, true);
			//将缩放后的图片缓存到指定路径
			if (context != null && !StringUtils.isEmptyString(cacheFilePath)) 
			{
				// The scaled bitmap is saved only when a context and a non-empty path are given
				// and FileUtils reports the SD card as mounted; a save failure is only printed.
				if (FileUtils.getInstance().isSdCardMounted()) 
				{
					try 
					{
						saveBitmapToFile(context,cacheFilePath,bmpResult, 100);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The original bitmap is neither recycled nor changed.
		return bmpResult;
	}

    /**
	 * 将Drawable按比例缩放，获得缩放后的Bitmap
	 * 
	 * @param drawable
	 * @param targetWidth  
	 * @return
	 */
	public Bitmap scaleDrawable(Drawable drawable,int targetWidth){
		Bitmap bmpResult = null;
		// The drawable must be a BitmapDrawable; any other type throws ClassCastException.
		Bitmap oriBitmap = ((BitmapDrawable) drawable).getBitmap();
		if (oriBitmap == null) {
			bmpResult = null;
		} else {
			bmpResult = scaleBitmap(oriBitmap, targetWidth);
		}
		return bmpResult;
	}
	
	 /**
	 * 将Drawable按比例缩放，并缓存为图片，返回缓存的图片所对应的Bitmap
	 * 
	 * @param drawable
	 * @param targetWidth    
	 * @param cacheFilePath 
	 * @return
	 */
	public Bitmap scaleDrawableAndCache(Context context,Drawable drawable,
			int targetWidth,
			String cacheFilePath) {
		Bitmap bmpResult = null;
		// Same cast rule as scaleDrawable; the cache file is written only under
		// scaleBitmapAndCache's conditions.
		Bitmap oriBitmap = ((BitmapDrawable) drawable).getBitmap();
		if (oriBitmap == null) {
			bmpResult = null;
		} else {
			bmpResult = scaleBitmapAndCache(context, oriBitmap, targetWidth, cacheFilePath);
		}

		return bmpResult;
	}
	
	/**
	 * 旋转Bitmap
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public Bitmap rotateBitmap(int angle,Bitmap bitmap) {
		//旋转图片 动作    
		Matrix matrix = new Matrix();
		// Positive angles turn clockwise on screen; for 90 or 270 the result's width and height
		// are swapped.
		matrix.postRotate(angle);  
		// 创建新的图片    
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
		bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
	}
	
	/**
	 * 获取图片传感器对应的旋转方向值
	 * 
	 * @param sourcePath
	 * @return
	 */
	public int getExifRotation(String sourcePath) {
		int rotate = 0;
		try {
			// Any IOException while reading the EXIF data is printed and the method returns 0.
			ExifInterface exif = new ExifInterface(sourcePath);
			int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation values are mapped; normal, flipped, transposed and
			// unknown orientations all give 0.
			switch (result) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotate;
	}
	
	/**
	 * 将指定路径文件按照指定的长宽进行放缩，并保存到指定路径
	 * 
	 * @param oriPath  原图路径
	 * @param tarPath 调整长宽后即将保存的路径
	 * @param outputX  调整后的宽
	 * @param outputY  调整后的高
	 */
	public void decodeAndCacheFile(String oriPath, String tarPath, int outputX,
			int outputY) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Bitmap bmpTemp = BitmapFactory.decodeFile(oriPath, opts);

		// The sample size is chosen from the bounds read above, before the real decode.
		opts.inSampleSize = calculateInSampleSize(opts, outputX, outputY);
		opts.inJustDecodeBounds = false;
		// 抖动
		opts.inDither = false;
		// 设置解码模式
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		bmpTemp = BitmapFactory.decodeFile(oriPath, opts);
		// The decoded bitmap is written through the external FileUtils.saveBitmap and then handed
		// to BitmapCache under tarPath.
		com.pelvano.android.core.b.FileUtils.saveBitmap(bmpTemp, tarPath);
		BitmapCache.getInstance().putBitmap(tarPath, bmpTemp);
	}
	
	
	/**
	 * 将文件按照宽*高的模式进行读取，并在内存中根据指定的长宽进行放缩
	 * 
	 * @param oriPath  文件路径
	 * @param savePath  采样后保存的路径
	 * @param outputX  调整后的宽
	 * @param outputY  调整后的高
	 */
	public Bitmap decodeAndSaveSampled(String oriPath, String savePath, int outputX, int outputY) throws IOException {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(oriPath, options);
		// The computed size is kept in sample so the branch below can test it.
		int sample = options.inSampleSize = calculateInSampleSize(options,
				outputX, outputY);
		options.inJustDecodeBounds = false;

		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = false;
		
		Bitmap bmpTemp = null;
		// Both branches decode the same way; the sampled file is saved only when sampling reduced
		// the image, and sample 1 returns the decode without writing savePath.
		if (sample == 1) {
			bmpTemp = BitmapFactory.decodeFile(oriPath, options);
		} else {
			bmpTemp = BitmapFactory.decodeFile(oriPath, options);
			com.pelvano.android.core.b.FileUtils.saveBitmap(bmpTemp, savePath);
		}
		return bmpTemp;
	}
	
	/**
	 * 计算decodeFile函数读取图片所使用的inSampleSize
	 * 
	 * @param options
	 *            从文件读取着色对象BitmapFactory.Options
	 * @param queryWidth
	 *            请求显示宽
	 * @param queryHeight
	 *            请求显示高
	 * @return 实际使用的inSampleSize
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int queryWidth, int queryHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// For example, 3000 wide by 4000 high against 720x1280 gives heightRatio round(3.125)=3
		// and widthRatio round(4.17)=4, so 3 is used; the decoder then rounds that down to 2.
		if (height > queryHeight || width > queryWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) queryHeight);
			final int widthRatio = Math.round((float) width / (float) queryWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			// When the smaller ratio rounds to 1, the product of the true ratios still decides.
			// For example, 4000x1100 against 1000x1000 gives 4 and 1, so inSampleSize is 1, but 4
			// times 1.1 = 4.4 is at least 4, so 2 is used.
			if (inSampleSize == 1) {
				if (((float) height / (float) queryHeight)
						* ((float) width / (float) queryWidth) >= 4) {
					inSampleSize = 2;
				}
			}
		}

		// Returns 1 when the image already fits both requested sides.
		return inSampleSize;
	}
	
}

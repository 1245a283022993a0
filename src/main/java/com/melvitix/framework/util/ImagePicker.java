/*
 * capture starts the camera through the host's ActivityInterface and reads the Bitmap from the
 * result's "data" extra. Without crop, that Bitmap is JPEG-encoded to Base64 and passed to the
 * CallBackString. With crop, the photo is first saved to capture.jpg in the files dir and offered
 * to a crop page through a FileProvider URI; the cropped Bitmap that page returns is encoded
 * instead. A missing photo or a failed save ends the flow without calling the callback.
 */
package com.melvitix.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.melvitix.framework.callback.CallBackIntent;
import com.melvitix.framework.callback.CallBackString;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.intf.ActivityInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照（可裁剪），结果以JPEG图片的Base64文本回调。
 * 通过宿主Activity的ActivityInterface.startActivityForResult启动相机/裁剪页面。
 */
public class ImagePicker {
	private static final String TAG = "ImagePicker";
	private static final String CROP_ACTION = "com.android.camera.action.CROP";
	private static final int CROP_SIZE = 300;

	private static ImagePicker instance;

	public static synchronized ImagePicker getInstance() {
		if (instance == null) {
			instance = new ImagePicker();
		}
		return instance;
	}

	/**
	 * 拍照
	 *
	 * @param entity   插件实体，其Activity须实现ActivityInterface
	 * @param crop     拍照后是否裁剪
	 * @param callBack 图片Base64文本回调
	 */
	public void capture(PluginEntity entity, final boolean crop, final CallBackString callBack) {
		final Activity activity = entity.getActivity();
		// A null activity or one that is not a host also ends here, and callBack is never called.
		if (!(activity instanceof ActivityInterface)) {
			Logger.error(TAG, "activity未实现ActivityInterface接口！");
			return;
		}
		final ActivityInterface host = (ActivityInterface) activity;
		// No output URI is supplied, so the camera result carries only the Bitmap in the "data"
		// extra that bitmapOf reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		host.startActivityForResult(intent, new CallBackIntent() {
			@Override
			public void onResult(Intent data) {
				// A result without a Bitmap under "data" ends the flow; callBack is not called on
				// this path.
				Bitmap photo = bitmapOf(data);
				if (photo == null) {
					Logger.error(TAG, "未取得照片");
					return;
				}
				if (!crop) {
					callBack.onResult(encode(photo));
					return;
				}
				// The crop page takes a URI, not a Bitmap, so the photo is written to a file
				// first.
				Uri uri = save(activity, photo);
				if (uri == null) {
					return;
				}
				Intent cropIntent = new Intent(CROP_ACTION);
				cropIntent.setDataAndType(uri, "image/*");
				// Without this grant the crop page cannot read the FileProvider URI.
				cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				// Together with the 1:1 aspect this asks for a 300x300 crop, returned in the
				// "data" extra because return-data is true.
				cropIntent.putExtra("outputX", CROP_SIZE);
				cropIntent.putExtra("outputY", CROP_SIZE);
				cropIntent.putExtra("return-data", true);
				host.startActivityForResult(cropIntent, new CallBackIntent() {
					@Override
					public void onResult(Intent data) {
						Bitmap cropped = bitmapOf(data);
						if (cropped == null) {
							Logger.error(TAG, "未取得裁剪后的照片");
							return;
						}
						callBack.onResult(encode(cropped));
					}
				});
			}
		});
	}

	private static Bitmap bitmapOf(Intent data) {
		if (data == null || data.getExtras() == null) {
			return null;
		}
		Object bitmap = data.getExtras().get("data");
		return bitmap instanceof Bitmap ? (Bitmap) bitmap : null;
	}

	private static String encode(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, so the Base64 text can be large.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return ByteEncoder.encode(out.toByteArray());
	}

	/**
	 * 照片存入应用files目录，返回FileProvider地址供裁剪页面读取
	 */
	private static Uri save(Activity activity, Bitmap bitmap) {
		// The file name is fixed, so each cropped capture overwrites the previous photo.
		File file = new File(activity.getFilesDir(), "capture.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			// The authority is the package name plus ".provider"; if no provider matches,
			// getUriForFile throws, and the catch below returns null.
			return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
		} catch (Exception e) {
			Logger.error(TAG, "保存照片失败：" + e.getMessage());
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Logger.error(TAG, e.getMessage());
				}
			}
		}
	}
}

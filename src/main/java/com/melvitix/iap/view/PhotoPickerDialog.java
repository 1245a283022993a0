/*
 * Shows a bottom dialog with three rows: take a photo, choose from the gallery, and cancel.
 * Picking a source dismisses the dialog and adds an invisible PickerFragment to the activity. That
 * fragment launches the intent in onCreate, writes the result into a new file in the app cache
 * directory, passes the path (or "" on failure) to the listener, and removes itself. The listener
 * is copied into the fragment when a source is tapped, so it must be set before then. The cancel
 * row only dismisses and reports nothing.
 */
package com.melvitix.iap.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像照片的底部对话框：拍照或从相册选择。结果保存为应用缓存目录下的图片文件，
 * 通过 PhotoPickListener.onPhotoPicked(文件路径) 返回；取消或失败时路径为空串。
 */
public class PhotoPickerDialog extends Dialog {

	public interface PhotoPickListener {
		void onPhotoPicked(String path);
	}

	private static final int REQUEST_CAMERA = 0x51;
	private static final int REQUEST_GALLERY = 0x52;
	/**
	 * Every fragment added by pick carries this same tag.
	 */
	private static final String FRAGMENT_TAG = "PhotoPickerDialog.picker";

	private final Activity activity;
	private PhotoPickListener listener;

	public static PhotoPickerDialog create(Context context) {
		return new PhotoPickerDialog(context);
	}

	private PhotoPickerDialog(Context context) {
		super(context);
		// The context must be an Activity or this cast throws. The picker fragment is added to
		// that activity's fragment manager.
		this.activity = (Activity) context;
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		content.addView(createItem("拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// An image-capture intent with no output extra, so the camera result comes back as
				// a bitmap in the "data" extra.
				pick(REQUEST_CAMERA, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
			}
		}));
		content.addView(createItem("从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				pick(REQUEST_GALLERY, intent);
			}
		}));
		content.addView(createItem("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}));
		setContentView(content);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			// Full width and content height at the bottom gives the sheet look.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	private TextView createItem(String text, View.OnClickListener onClick) {
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(0xFF333333);
		item.setGravity(Gravity.CENTER);
		// 14 dp of vertical padding, converted to pixels for the current screen density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				getContext().getResources().getDisplayMetrics());
		item.setPadding(0, padding, 0, padding);
		item.setOnClickListener(onClick);
		return item;
	}

	/**
	 * Returns this so creation and listener setup can be chained.
	 */
	public PhotoPickerDialog setOnPhotoPickListener(PhotoPickListener listener) {
		this.listener = listener;
		return this;
	}

	/** 用一个不可见的 Fragment 打开相机/相册并接收结果 */
	private void pick(int requestCode, Intent intent) {
		// The fields are assigned directly instead of through fragment arguments. They must be set
		// before the transaction adds the fragment, because onCreate reads them.
		PickerFragment fragment = new PickerFragment();
		fragment.requestCode = requestCode;
		fragment.intent = intent;
		fragment.listener = listener;
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state.
		activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	public static class PickerFragment extends Fragment {
		int requestCode;
		Intent intent;
		PhotoPickListener listener;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (intent == null) {
				finish("");
				return;
			}
			try {
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult. A launch failure, such as no app handling the intent, reports
				// an empty path.
				startActivityForResult(intent, requestCode);
			} catch (Exception e) {
				finish("");
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Starts empty, so a canceled result, missing data or any exception below all report
			// "".
			String path = "";
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					// The request code decides how to read the result. The camera returns a
					// bitmap, while the gallery returns a content URI in getData().
					if (requestCode == REQUEST_CAMERA) {
						Bundle extras = data.getExtras();
						Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
						if (bitmap != null) {
							File file = newFile(".jpg");
							OutputStream out = new FileOutputStream(file);
							try {
								// The bitmap is re-encoded as JPEG at quality 90, and the finally
								// block closes the stream even if compress throws.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
							} finally {
								out.close();
							}
							path = file.getAbsolutePath();
						}
					} else if (data.getData() != null) {
						Uri uri = data.getData();
						String type = getActivity().getContentResolver().getType(uri);
						// Only the MIME type "image/png" gets a .png name. Every other or unknown
						// type is saved with .jpg, and the bytes are copied unchanged.
						File file = newFile("image/png".equals(type) ? ".png" : ".jpg");
						InputStream in = getActivity().getContentResolver().openInputStream(uri);
						OutputStream out = new FileOutputStream(file);
						try {
							// Copies the stream in 8 KB chunks until read returns -1.
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
						} finally {
							in.close();
							out.close();
						}
						path = file.getAbsolutePath();
					}
				} catch (Exception e) {
					path = "";
				}
			}
			finish(path);
		}

		private File newFile(String extension) {
			// The name is "photo_" plus the current time in milliseconds plus the extension,
			// placed in the activity's cache directory.
			return new File(getActivity().getCacheDir(), "photo_" + System.currentTimeMillis() + extension);
		}

		/**
		 * Reports to the listener first, then removes the fragment. The removal is skipped when
		 * the fragment is no longer attached to a fragment manager.
		 */
		private void finish(String path) {
			if (listener != null) {
				listener.onPhotoPicked(path);
			}
			if (getFragmentManager() != null) {
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			}
		}
	}
}

/*
 * Shows a remote PDF whose address is the "Url" field of the "RouterData" extra. The file is
 * downloaded to pdf/iap.pdf under the app data path, with progress on the title bar, then loaded
 * into the PDFView. onDestroy cancels the download and deletes the pdf directory.
 */
package com.melvitix.iap.ui;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.zyt.mobile.R;

import com.melvitix.framework.cache.CacheUtil;
import com.melvitix.framework.util.Logger;
import com.melvitix.iap.listener.SafeClickListener;
import com.melvitix.iap.util.ActivityUtils;
import com.melvitix.iap.util.CommonUtils;
import com.melvitix.iap.util.JsonUtils;
import com.melvitix.network.Network;
import com.melvitix.network.okhttp.Request;
import com.melvitix.network.okhttp.callback.ResultStreamCallback;
import com.joanzapata.pdfview.PDFView;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

public class PDFDecodeActivity extends IAPRootActivity {
	
	private PDFView pdfView;
	
	private final String TAG2 = "PDFDecodeActivity";

	private String downloadUrl = "";
	
	/**
	 * 下载pdf文件，保存在 /data/data/packname/pdf/iap.pdf 下面，然后通过pdfview解析
	 */
	private void downloadPdf(){
		/**
		 * 判断并创建PDF存放文件夹
		 */
		File pdfDir = new File("/data/data/" + getPackageName() + "/pdf");
		// Creates the folder if it is missing, otherwise deletes any previous iap.pdf so an old
		// copy is never shown.
		if(!pdfDir.exists()){
			Logger.debug(TAG2, "下载pdf文件---pdf目录不存在，进行文件夹创建");
			pdfDir.mkdir();
		}else{
			File pdf = new File("/data/data/" + getPackageName() + "/pdf/iap.pdf");
			if(pdf.exists()){
				Logger.debug(TAG2, "下载pdf文件---pdf文件已存在，进行文件删除");
				pdf.delete();
			}
		}
		
		/**
		 * 下载pdf文件
		 */
		Logger.debug(TAG2, "下载pdf文件---开始下载...");
		// Request tag 4 is the same tag that onDestroy cancels.
		Network.getInstance(this).requestGetStreamAsyn(downloadUrl, 4, null, new ResultStreamCallback() {

			@Override
			public void downloadProgress(float progress, boolean done) {
				super.downloadProgress(progress, done);
				// Progress is a fraction turned into a percentage, e.g. 0.456 becomes 45; at
				// exactly 100 the bar is hidden.
				int count = (int)(progress * 100);
				if(count == 100){
					getTitleBar().hideBottomProgressBar();
				}else{
					if(getTitleBar().getBottomProgressBar().getVisibility() == View.GONE){
						getTitleBar().showBottomProgressBar();
					}
					getTitleBar().getBottomProgressBar().setProgress(count);
				}
			}

			@Override
			public void onError(Request request, Exception e) {
				System.out.println("error===" + e.getMessage());
				getTitleBar().hideBottomProgressBar();
				Toast.makeText(PDFDecodeActivity.this, "PDF下载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(InputStream result) {
				
				File file = new File("/data/data/" + getPackageName() + "/pdf/iap.pdf");
				Logger.debug(TAG2, "下载pdf文件---文件下载完毕，准备存放在：" + file.getAbsolutePath());

				// The stream is written to the file before the viewer loads it, opening at page 1.
				CacheUtil.getInstance().saveStreamToFile(file, result);
				
				Logger.debug(TAG2, "下载pdf文件---文件下载完毕，更新pdf目录");

				pdfView.fromFile(file).defaultPage(1).a(true).load();
			}
			
		});
	}

	@Override
	protected boolean skipEnterAnimation() {
		return false;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_pdf;
	}

	@Override
	protected void initTitleBar() {
		getTitleBar().setLeftDrawableOnClickListener(new SafeClickListener(){

			@Override
			protected void handleClick(View v) {
				
				ActivityUtils.finishActivity(PDFDecodeActivity.this);
			}
			
		});
		getTitleBar().showLeftDrawable();
		getTitleBar().showBottomProgressBar();
	}

	@Override
	protected void initData() {
		pdfView = (PDFView) findViewById(R.id.pdfview);
		
		JSONObject args = JsonUtils.parseJson(getIntent().getStringExtra("RouterData"));
		downloadUrl = JsonUtils.getString(args, "Url");
		
		// An empty URL only logs; no download starts, and the progress bar shown by initTitleBar
		// stays visible.
		if(TextUtils.isEmpty(downloadUrl)){
			Logger.debug(TAG2, "远程pdf下载地址为空");
		}else{
			downloadPdf();
		}
	}
	
	@Override
	protected void onDestroy() {
		Network.getInstance(this).cancelRequest(4);
		
		// Deletion is posted to the current thread's looper, so it runs after onDestroy has
		// returned.
		new Handler().post(new Runnable(){

			@Override
			public void run() {
				CommonUtils.deleteRecursive(new File("/data/data/" + getPackageName() + "/pdf"));
				Logger.debug(TAG2, "递归删除pdf目录下的所有文件");
			}
			
		});
		
		super.onDestroy();
	}

}

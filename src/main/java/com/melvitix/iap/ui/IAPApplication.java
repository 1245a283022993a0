/*
 * Sets up process-wide services when the application starts. It adds a cookie interceptor, builds
 * a Picasso singleton on the certificate manager's OkHttp client, mutes the loggers, sets the
 * framework server URL and debug flags, and finally initializes the gallery picker.
 */
package com.melvitix.iap.ui;

import android.app.Application;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.zyt.mobile.R;

import com.melvitix.framework.util.FrameworkConfig;
import com.melvitix.framework.util.Logger;
import com.melvitix.iap.util.CertificateManager;
import com.melvitix.iap.util.DebugLog;
import com.melvitix.iap.view.ImageLoadConfig;
import com.melvitix.iap.view.PicassoImageLoader;
import com.melvitix.network.okhttp.OkLog;
import com.melvitix.network.okhttp.core.OkHttpClientManager;
import com.orhanobut.logger.LogLevel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.OkHttpDownloader;

import java.io.InputStream;

public class IAPApplication extends Application {

    /**
     * Initializes GalleryFinal with a Picasso-based loader, a theme built from the app's color
     * resources, a function config and an image-load config.
     */
    private void initGallery() {
	ThemeConfig theme = new ThemeConfig.Builder()
		.d(getResources().getColor(R.color.light_gray))
		.e(getResources().getColor(R.color.common_theme_color))
		.f(getResources().getColor(R.color.common_theme_color))
		.b(getResources().getColor(R.color.common_theme_color))
		.a(getResources().getColor(R.color.white))
		.c(getResources().getColor(R.color.white))
		.g(getResources().getColor(R.color.common_theme_color))
		.h(getResources().getColor(R.color.common_theme_color)).build();
	FunctionConfig functionConfig = new FunctionConfig.Builder().d(true).a(true).b(true)
		.c(true).e(true).g(true).build();

	GalleryFinal.init(new CoreConfig.Builder(this, new PicassoImageLoader(), theme)
		.setFunctionConfig(functionConfig).a(new ImageLoadConfig(false, true))
		.build());
    }

    @Override
    public void onCreate() {
	super.onCreate();
	// Http interceptor
	OkHttpClientManager.getInstance().addTransInterceptCookies("1001");
	CertificateManager certManager = CertificateManager.getInstance(this);
	// Passes no certificate streams; the manager's OkHttp client then backs the Picasso downloader
	// below.
	certManager.setCertificates2(new InputStream[0]);
	Picasso picasso = new Picasso.Builder(this).downloader(new OkHttpDownloader(
		certManager.getOkHttpClient())).build();
	picasso.setIndicatorsEnabled(false);
	picasso.setLoggingEnabled(false);
	// Must run before any Picasso.with call in the process, because Picasso refuses to replace a
	// singleton that already exists.
	Picasso.setSingletonInstance(picasso);
	com.orhanobut.logger.Logger.init("IAP")
		.methodCount(5).logLevel(LogLevel.NONE);
	FrameworkConfig.serverUrl = "http://203.0.113.20:6080/apigate/";
	OkLog.IsDebug = false;
	DebugLog.enabled = false;
	Logger.enabled = false;
	initGallery();
    }
}

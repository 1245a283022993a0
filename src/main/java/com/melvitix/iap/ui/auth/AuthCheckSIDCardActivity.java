/*
 * Runs a landscape camera screen that scans one side of an identity card by passing each NV21
 * preview frame to SIDCardAPI, then returns the recognized fields and the path of a saved JPEG to
 * the caller as an activity result. initData copies the license file, creates the save directory,
 * starts the recognition engine and calls initViews, which builds the controls and registers this
 * activity as the surface callback. surfaceCreated then opens the camera, starts a repeating
 * autofocus timer and calls startPreview; from then on onPreviewFrame runs recognition on every
 * frame until one succeeds. The camera, the engine and the focus timer are shared state that can
 * be torn down from the back key, onStop and surfaceDestroyed, mostly behind null checks or the
 * apiActivated flag. The RecogType intent extra sets which card side is expected, and the result
 * echoes that side back.
 */
package com.melvitix.iap.ui.auth;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zyt.mobile.R;

import com.melvitix.iap.ui.IAPRootActivity;
import com.etop.SIDCard.SIDCardAPI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AuthCheckSIDCardActivity extends IAPRootActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Recognition engine. It is created in initData or surfaceCreated, and set back to null after
     * uninit on the back key and in surfaceDestroyed, so a later surfaceCreated builds and
     * initializes a new one.
     */
    private SIDCardAPI sidCardApi = null;
    /**
     * Preview size chosen by startPreview. It is passed with every frame to the recognizer, so it
     * must match the size that was actually set on the camera.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private SurfaceView surfaceView;
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    private int screenWidth ;
    private int screenHeight;

    /**
     * Repeating timer that triggers autofocus; focusTask is reused when it is still non-null, and
     * onStop clears it so a new task is built next time.
     */
    private Timer focusTimer;
    private TimerTask focusTask;

    /**
     * Most recent preview frame. It is overwritten on every callback and read by the recognition
     * and conversion steps in onPreviewFrame.
     */
    private byte[] previewData;
    private Bitmap bitmap;

    private Vibrator vibrator;
    private Bundle resultBundle;
    private ToneGenerator toneGenerator;

    private  CardPreviewView previewView = null;
    private RelativeLayout container;
    private String savePath;

    /**
     * Chooses which CardPreviewView constructor initViews uses.
     */
    private boolean withOverlay = false;
    /**
     * True only after SIDCardKernalInit returned 0. It stops initData from starting the engine
     * twice, and it gates the uninit calls on the back key and in surfaceDestroyed.
     */
    private boolean apiActivated=false;
    private ImageButton backButton;
    private ImageButton flashButton;
    private ImageButton noFlashButton;
    private  TextView titleText;


    @Override
    protected boolean skipEnterAnimation() {
        return false;
    }

    /**
     * Turns an NV21 frame into one ARGB int per pixel by working on 2x2 luma blocks that share one
     * chroma pair. For width 4 and height 4, framesize is 16, the luma bytes are 0..15 and the
     * chroma bytes are 16..23, and the loop handles four blocks with yp values 0, 2, 4 and 6. The
     * input must hold at least width*height*3/2 bytes, and width and height are expected to be
     * even.
     */
    public int[] convertNv21ToArgb(byte[] yuv420sp, int width, int height) {
        final int framesize = width * height;
        int[] rgb = new int[framesize];

        // i moves two columns at a time along the top row of each block pair. When the next step
        // would reach a row end, i jumps an extra width so the lower row, already filled, is
        // skipped. For width 4, i goes 0, 2, then jumps to 6 and steps on to 8.
        for (int i = 0, yp = 0; i < framesize; i += 2, yp += 2) {
            int y1 = (int) (yuv420sp[i + 0] & 0xff);
            int y2 = (int) (yuv420sp[i + 1] & 0xff);
            int y3 = (int) (yuv420sp[i + width + 0] & 0xff);
            int y4 = (int) (yuv420sp[i + width + 1] & 0xff);

            // Chroma follows the luma plane with V before U in each pair, and both are re-centered
            // around zero by subtracting 128.
            int v = (int) (yuv420sp[framesize + yp] & 0xff) - 128;
            int u = (int) (yuv420sp[framesize + yp + 1] & 0xff) - 128;

            rgb[i + 0] = yuvToRgb(y1, v, u);
            rgb[i + 1] = yuvToRgb(y2, v, u);
            rgb[i + width + 0] = yuvToRgb(y3, v, u);
            rgb[i + width + 1] = yuvToRgb(y4, v, u);
            // skip the second row of each pair, it was filled above
            if (i != 0 && ((i + 2) % width == 0))
                i = i + width;

        }
        return rgb;
    }

    /**
     * Converts one pixel with fixed YUV-to-RGB coefficients, clamps each channel to 0..255 and
     * packs the result with full alpha. Note that the parameter order is y, v, u. With y=128 and
     * v=u=0 the result is 0xff808080.
     */
    private int yuvToRgb(int y, int v, int u) {
        int r = (int) (y + (1.402f * v));
        int g = y - (int) ((0.344f * u) + (0.714f * v));
        int b = (int) (y + (1.772f * u));
        // Clamping is needed because strong chroma pushes channels out of range. For example,
        // y=250 with v=100 gives r=390, which is clamped to 255.
        r = r > 255 ? 255 : (r < 0 ? 0 : r);
        g = g > 255 ? 255 : (g < 0 ? 0 : g);
        b = b > 255 ? 255 : (b < 0 ? 0 : b);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /*
     * 获取最佳分辨率
     */
    private Camera.Size getOptimalSize (List<Camera.Size> sizes, int w, int h) {
        // Picks a preview size in three passes, each looser than the last. The first pass needs
        // height of at least 700 and an aspect ratio within 0.1 of w/h. The second drops the
        // aspect rule. The third drops the height floor as well. Each pass prefers the height
        // closest to h. The method returns null only when sizes is null or empty. For a 1920x1080
        // screen with sizes 1920x1080, 1280x720 and 640x480, the first pass returns 1920x1080,
        // whose height difference is 0.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Sizes shorter than 700 pixels are skipped in the first two passes; they can only be
            // chosen by the last-resort pass.
            if (size.height < 700)
                continue;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // The comparison is strict, so among equal height differences the size listed first
            // wins in this pass.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Runs only when no size met the aspect tolerance; the height floor still applies.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (size.height < 700)
                    continue;

                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                } else if (Math.abs(size.height - targetHeight) == minDiff) {
                    // When two sizes are equally close in height, the wider one is kept.
                    if (size.width>optimalSize.width) {
                        optimalSize = size;
                    }
                }
            }
        }

        // Last resort, with no height floor, so any non-empty list yields a size.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                } else if (Math.abs(size.height - targetHeight) == minDiff) {
                    if (size.width>optimalSize.width) {
                        optimalSize = size;
                    }
                }
            }
        }

        return optimalSize;
    }

    private void initViews() {
        // Binds the views from activity_auth_check; these IDs must exist in that layout.
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViwe);
        container=(RelativeLayout) findViewById(R.id.re_c);
        backButton=(ImageButton)findViewById(R.id.back);
        flashButton=(ImageButton)findViewById(R.id.flash);
        noFlashButton=(ImageButton)findViewById(R.id.nflash);
        titleText=(TextView)findViewById(R.id.mytext);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The back button is a square whose side is screenWidth*0.066796875 cut to an int. On a
        // 1920-pixel-wide screen that is 128 px, with a 64 px left margin and a bottom margin of
        // 15% of the screen height.
        RelativeLayout.LayoutParams params_back = new RelativeLayout.LayoutParams((int) (screenWidth * .066796875),
                (int) (screenWidth * .066796875)*1);
        params_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params_back.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params_back.leftMargin =(int) (screenWidth * .066796875)*1/2;
        params_back.bottomMargin =(int) (screenHeight*.15);

        backButton.setLayoutParams(params_back);

        RelativeLayout.LayoutParams params_flash = new RelativeLayout.LayoutParams((int)(screenWidth * .066796875),
                (int)(screenWidth * .066796875)*69/106);
        params_flash.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params_flash.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params_flash.leftMargin = (int)(screenWidth * .066796875)*1/2;
        params_flash.topMargin =(int)(screenHeight*.15);
        flashButton.setLayoutParams(params_flash);
        // Both flash buttons share one params object, so they sit in the same spot. Only one is
        // visible at a time, and each click handler swaps them.
        noFlashButton.setLayoutParams(params_flash);
        noFlashButton.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params_text = new RelativeLayout.LayoutParams((int)(screenWidth * .066796875),
                (int)(screenWidth * .066796875)*1);
        params_text.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params_text.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_text.leftMargin = (int)(screenWidth * .066796875)*1/2;


        RelativeLayout.LayoutParams textParams_n = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams_n.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        titleText.setLayoutParams(textParams_n);
        // RecogType "2" shows the back-side title and "1" shows the front-side title. Any other
        // value leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(this.getIntent().getStringExtra("RecogType")) && "2".equals(this.getIntent().getStringExtra("RecogType"))) {
            titleText.setText("二代身份证国徽图案面");
            titleText.setTextColor(Color.GREEN);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 20);
        }else if(!TextUtils.isEmpty(this.getIntent().getStringExtra("RecogType")) && "1".equals(this.getIntent().getStringExtra("RecogType"))){
            titleText.setText("二代身份证个人信息面");
            titleText.setTextColor(Color.GREEN);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 20);
        }



        // The overlay is created and added only once, so calling this again does not stack a
        // second preview view in the container.
        if (previewView==null) {
            if (withOverlay) {
                previewView = new CardPreviewView(this,
                        screenWidth, screenHeight, withOverlay);
            } else {
                previewView = new CardPreviewView(this,
                        screenWidth, screenHeight);
            }

            container.addView(previewView);
        }
        // Shuts down the engine before finishing; the camera itself is released later in onStop or
        // surfaceDestroyed.
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                sidCardApi.SIDCardKernalUnInit();
                finish();
            }
        });

        noFlashButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Devices without a flash get a toast and the camera is never touched.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Toast.makeText(getApplicationContext(), "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                } else{
                    if (camera!=null) {
                        Parameters params = camera.getParameters();
                        String flashMode = params.getFlashMode();
                        // This button only acts while the camera is in torch mode, turning it off
                        // and showing the flash-on button again.
                        if (flashMode.equals("torch")) {
                            params.setFlashMode("off");
                            try{
                                camera.setParameters(params);
                            }catch(Exception e){
                                Toast.makeText(getApplicationContext(), "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                            }
                            noFlashButton.setVisibility(View.INVISIBLE);
                            flashButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    Toast.makeText(getApplicationContext(), "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                } else{
                    if (camera!=null) {
                        Parameters params = camera.getParameters();
                        String flashMode = params.getFlashMode();

                        // Turns torch mode on only when it is not already on, then swaps which
                        // button is visible.
                        if (!flashMode.equals("torch")) {
                            params.setFlashMode("torch");
                            try{
                                camera.setParameters(params);
                            }catch(Exception e){
                                Toast.makeText(getApplicationContext(), "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                            }
                            flashButton.setVisibility(View.INVISIBLE);
                            noFlashButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // Registering the callback is what starts the camera: surfaceCreated opens it once the
        // surface exists.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

		/* SURFACE_TYPE_PUSH_BUFFERS is a deprecated setting */
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceView.setFocusable(true);

    }

    /*
     * start preview after surface created
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void startPreview() {
        // Requires camera to be open; it is called only from surfaceCreated after a successful
        // open.
        Parameters parameters = camera.getParameters();

		/* set preview size */
        List<Size> sizes = parameters.getSupportedPreviewSizes();

        // The preferred size from getOptimalSize sets the aspect ratio and the height ceiling for
        // the search below.
        Size optimalSize = getOptimalSize(sizes, screenWidth, screenHeight);
        int nsize = sizes.size();

        int orgPreviewWidth = sizes.get(0).width;
        int orgPreviewHeight = sizes.get(0).height;

        int maxPreviewWidth = optimalSize.width;
        int maxPreviewHeight = optimalSize.height;

        // With only one supported size, that size is used as is.
        if (nsize == 1) { //只有一种分辨率
            previewWidth = maxPreviewWidth;
            previewHeight = maxPreviewHeight;
        } else {

            int preferWidth = maxPreviewWidth;
            int preferHeight = maxPreviewHeight;
            int bestWidth = preferWidth;
            int bestHeight = preferHeight;

            // Looks for the smallest size with height above 700 and below the preferred height
            // that has exactly the same aspect ratio. For a preferred size of 1920x1080, 1280x720
            // qualifies because 1280*1080 = 1920*720 = 1382400, so the preview becomes 1280x720.
            for (int i = 0; i < nsize; i++) {
                Size szPreviewSize = sizes.get(i);
                if ((szPreviewSize.height > 700)
                        && (szPreviewSize.height < preferHeight)) {

                    // Cross-multiplying tests for an exact aspect match without floating-point
                    // rounding.
                    if ((szPreviewSize.width) * preferHeight ==
                            (preferWidth) * (szPreviewSize.height)) {
                        if (szPreviewSize.height < bestHeight) {
                            bestWidth = szPreviewSize.width;
                            bestHeight = szPreviewSize.height;

                        }
                    }
                }
            }
            previewWidth = bestWidth;
            previewHeight = bestHeight;
        }

        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setPreviewSize(previewWidth, previewHeight);

        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        if (parameters.isZoomSupported()){
            // setZoom takes an index into the camera's zoom steps, not a magnification factor.
            parameters.setZoom(2);
        }

        try {
            // The display must be attached before startPreview. If it throws, the error is only
            // printed and the preview still starts.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The frame callback is installed before the preview starts, so the first frame already
        // reaches onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.setParameters(parameters);
        camera.startPreview();

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_auth_check;
    }
    @Override
    protected void initTitleBar() {
        getTitleBar().init();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under savePath and returns the full path, or null
     * when an IOException occurs.
     */
    public String saveBitmap(Bitmap bitmap, String fileName) {
        String timeString = this.getTimestamp();

        // The name is fileName, "_SIDCard_", the timestamp from getTimestamp and ".jpg". Because
        // savePath ends in a slash, the parts are joined directly.
        String strFilePath = savePath +
                fileName + "_" + "SIDCard_" + timeString + ".jpg";

        File dir = new File(savePath );
        if(!dir.exists()){
            dir.mkdirs();
        }
        File file = new File(strFilePath);

        // An older file with the same name is deleted first, so the new image replaces it.
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // The finally block closes the stream even when compress or flush throws.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            // Every IOException here is reported as a storage-permission toast.
            Toast.makeText(getApplicationContext(), "存储权限未打开", Toast.LENGTH_SHORT).show();
            return null;
        }
        return strFilePath;
    }

    /**
     * Copies the license asset into the cache directory, replacing any earlier copy.
     * SIDCardKernalInit reads the license from that path.
     */
    public void copyLicenseFile() {
        final String strLICFileFullName = getCacheDir().getPath() + "/787E6DEB6DC2D7E65F2C" + ".lic";

        File file = new File(strLICFileFullName);
        // The stale copy is deleted first, so the file always comes from the current asset.
        if (file.exists()) {
            file.delete();
        }

        try {
            InputStream inputStream = getAssets().open("787E6DEB6DC2D7E65F2C" + ".lic");
            OutputStream outputStream = new FileOutputStream(strLICFileFullName);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            // Copies in 1 KB chunks until read returns a count of zero or less.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            // A missing asset is only printed. Init is still attempted later, and the result code
            // then reveals the problem.
            System.out.println("787E6DEB6DC2D7E65F2C" + ".lic" + "is not found");
        }
    }

    @Override
    protected void initData() {
        copyLicenseFile();//将license文件从assets目录下拷贝到cache

        // Images go under the app's internal files directory. The trailing slash matters because
        // saveBitmap and onPreviewFrame append names directly.
        savePath = getFilesDir() + "/alpha/SIDCard/";
        File dir = new File(savePath);
        if(!dir.exists()&&!dir.isDirectory()){
            dir.mkdirs();
        }
        // Locks the screen to landscape. Engine init below runs only if the screen is already
        // landscape; otherwise it happens in surfaceCreated, which creates the engine when
        // sidCardApi is still null.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE&&!apiActivated) {
            if (sidCardApi==null){
                sidCardApi=new SIDCardAPI();
            }
            final String strLICFileFullName = getCacheDir().getPath() + "/787E6DEB6DC2D7E65F2C" + ".lic";
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // A return value of 0 means the engine started; any other value means activation
            // failed and leaves apiActivated false.
            int iRet = sidCardApi.SIDCardKernalInit("", strLICFileFullName,
                    "787E6DEB6DC2D7E65F2C", 2, 2, tManager, this);
            if (iRet != 0) {
                Toast.makeText(getApplicationContext(), "激活失败", Toast.LENGTH_SHORT).show();
                System.out.print("nRet=" + iRet);
                apiActivated=false;
            }else {
                System.out.print("nRet=" + iRet);
                apiActivated=true;
                if(!TextUtils.isEmpty(this.getIntent().getStringExtra("RecogType"))){
                    String recogType=this.getIntent().getStringExtra("RecogType");
                    // The RecogType extra must be a decimal string, because Integer.valueOf throws
                    // on anything else.
                    sidCardApi.SIDCardSetRecogType(Integer.valueOf(recogType));
                }
            }
        }
        // Fullscreen and keep-screen-on stop the display from sleeping during a long scan.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
    }


    /**
     * Builds a compact local timestamp: a four-digit year, a two-digit month and day, an
     * underscore, then two-digit hour, minute and second. Each part below 10 gets a leading "0".
     */
    public String getTimestamp()
    {

        Time mTime= new Time();
        mTime.setToNow();
        int year=mTime.year;
        // Time.month counts from zero, so 1 is added to get the calendar month.
        int month=mTime.month+1;
        int day=mTime.monthDay;
        int hour=mTime.hour;
        int min=mTime.minute;
        int sec=mTime.second;
        String timeString="";
        if(month<10){
            timeString=timeString+String.valueOf(year)+"0"+String.valueOf(month);
        }else{
            timeString=timeString+String.valueOf(year)+String.valueOf(month);
        }

        if(day<10){
            // The underscore is added right after the day, so day 7 becomes "07_".
            timeString=timeString+"0"+String.valueOf(day+"_");
        }else{
            timeString=timeString+String.valueOf(day+"_");
        }
        if(hour<10){
            timeString=timeString+"0"+String.valueOf(hour);
        }else{
            timeString=timeString+String.valueOf(hour);
        }
        if(min<10){
            timeString=timeString+"0"+String.valueOf(min);
        }else{
            timeString=timeString+String.valueOf(min);
        }
        if(sec<10){
            timeString=timeString+"0"+String.valueOf(sec);
        }else{
            timeString=timeString+String.valueOf(sec);
        }
        return timeString;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate so that it comes before any
        // content is set on the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Runs whenever the engine object still exists, whether or not activation succeeded.
        if ( sidCardApi != null) {
            sidCardApi.SIDCardKernalUnInit();
        }
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On back, the camera is released first, then the engine is shut down, then the activity
        // finishes. apiActivated and sidCardApi are reset so surfaceDestroyed does not run uninit
        // again.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            try {
                if (camera != null) {
                    // Removing the callback before stopping means no frame reaches recognition
                    // after release.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (apiActivated){
                sidCardApi.SIDCardKernalUnInit();
                apiActivated=false;
                sidCardApi=null;
            }
            finish();
            if (focusTimer != null)
            {
                focusTimer.cancel();
                focusTimer = null;
            }
        }
        // The event still goes to the superclass, so the default back handling also runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        previewData = data;

        char [] strResult = new char[256];
        Date currentTime;
        currentTime = new Date();
        long timeStart = System.currentTimeMillis();
        // Runs recognition on every frame at the chosen preview size; a return value of 0 means a
        // card was read, and the result goes into a 256-char buffer.
        int iRet = sidCardApi.SIDCardRecognizeNV21(previewData, previewWidth, previewHeight, strResult, 256);
        long timeEnd = System.currentTimeMillis();

        if (iRet == 0) {
            Parameters parameters = this.camera.getParameters();

            vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            // The conversion reads the size from the camera's current parameters, not from
            // previewWidth and previewHeight.
            int[] colors = this.convertNv21ToArgb(previewData, parameters.getPreviewSize().width, parameters.getPreviewSize().height);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inInputShareable = true;
            opts.inPurgeable = true;

            bitmap = Bitmap.createBitmap(colors,
                    parameters.getPreviewSize().width,
                    parameters.getPreviewSize().height,
                    Bitmap.Config.ARGB_8888);

            String timeString = this.getTimestamp();
            String strFilePath = savePath +
                     "_" + "SIDCard_" + timeString + ".jpg";

            // The engine writes its own copy of the card image to this path, which has no front or
            // back prefix.
            sidCardApi.SIDCardSaveCardImage(strFilePath);
            // 0 means the card looks like an original and 1 means a copy. Only 0 produces a
            // result.
            int iIsCopy = sidCardApi.SIDCardCheckIsCopy();
            int recogtype=sidCardApi.SIDCardGetRecogType();
            if (iIsCopy == 0) {
                resultBundle = new Bundle();

                String bitmapFrontName = "";
                Bitmap b;
                // Direction 1 means the card was upside down, so a 180-degree rotated bitmap is
                // saved.
                int direction = sidCardApi.SIDCardGetImgDirection();
                if (direction == 1) {
                    //需要旋转180度后显示
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (recogtype == 1) {   //正面
                        bitmapFrontName = saveBitmap(b, "front");
                    } else if (recogtype == 2) {   //背面
                        bitmapFrontName = saveBitmap(b, "back");
                    }
                } else {
                    //不需要旋转
                    if (recogtype == 1) {   //正面
                        bitmapFrontName = saveBitmap(bitmap, "front");
                    } else if (recogtype == 2) {   //背面
                        bitmapFrontName = saveBitmap(bitmap, "back");
                    }
                }

                // The front side returns the name at result index 0 and the ID number at index 5.
                // The back side returns only the side marker.
                if (recogtype == 1) {  //正面
                    resultBundle.putString("RecogType", "1"); //1为正面  2为反面

                    resultBundle.putString("Name", sidCardApi.SIDCardGetResult(0));
                    resultBundle.putString("ID", sidCardApi.SIDCardGetResult(5));
                } else if (recogtype == 2) {  //反面
                    resultBundle.putString("RecogType", "2"); //1为正面  2为反面
                }

                // The value is "" when recogtype is neither 1 nor 2, and null when saveBitmap
                // failed.
                resultBundle.putString("IMGSavePath", bitmapFrontName);//身份证图片保存路径

                Intent localIntent = new Intent();
                localIntent.putExtras(resultBundle);
                // The caller has to check for this exact result code to read the bundle.
                setResult(39321, localIntent);
                // The frame callback is detached before finish so no second result is produced
                // from frames already in flight.
                this.camera.setPreviewCallback(null);
                finish();
            } else if (iIsCopy == 1) {
                Toast.makeText(getApplicationContext(), "证件不是原件，请重新识别", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onRestart() {
        // Frees the last captured bitmap when the activity comes back to the foreground.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The autofocus task and timer are cancelled first so no autofocus call reaches a camera
        // that is being released.
        if (focusTask != null)
        {
            focusTask.cancel();
            // Clearing the task lets surfaceCreated build a new one, because a cancelled TimerTask
            // cannot be scheduled again.
            focusTask = null;
        }
        if (focusTimer != null)
        {
            focusTimer.cancel();
            focusTimer = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        try {
            if (camera != null)
            {
                // The callback is removed before stopping and releasing. Any exception from an
                // already-released camera is swallowed.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }catch(Exception e){}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {

        // The engine is rebuilt here when surfaceDestroyed or the back key has cleared it, or when
        // initData skipped init because the screen was not yet landscape.
        if (sidCardApi == null) {
            sidCardApi = new SIDCardAPI();

            final String strLICFileFullName = getCacheDir().getPath() + "/787E6DEB6DC2D7E65F2C" + ".lic";
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int iRet = sidCardApi.SIDCardKernalInit("", strLICFileFullName,
                    "787E6DEB6DC2D7E65F2C", 2, 2, tManager, this);
            if (iRet != 0) {
                Toast.makeText(getApplicationContext(), "激活失败", Toast.LENGTH_SHORT).show();
                System.out.print("nRet=" + iRet);
                apiActivated=false;
            } else {
                System.out.print("nRet=" + iRet);
                apiActivated=true;
                if(!TextUtils.isEmpty(this.getIntent().getStringExtra("RecogType"))){
                    String recogType=this.getIntent().getStringExtra("RecogType");
                    sidCardApi.SIDCardSetRecogType(Integer.valueOf(recogType));
                }
            }
        }

        if (camera == null )
        {
            try {
                // Camera.open opens the first back-facing camera. If it throws, a toast is shown
                // and no preview or timer is set up.
                camera = Camera.open();
            } catch(Exception e) {
                e.printStackTrace();
                String s = getResources().getString(R.string.toast_camera);
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
                return;
            }
        }

        if(null != camera)
        {
            // 自动聚焦
            focusTimer = new Timer();

            // An existing task is reused only when onStop has not cleared it.
            if(null == focusTask)
            {
                focusTask = new TimerTask()
                {
                    public void run() {
                        if (camera != null)
                        {
                            try {
                                // The focus result is ignored, and exceptions, for example from an
                                // already-released camera, are only printed.
                                camera.autoFocus(new AutoFocusCallback() {
                                    public void onAutoFocus( boolean success, Camera camera) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
            }

            // The first autofocus runs after 150 ms and then repeats every 2500 ms until the timer
            // is cancelled.
            focusTimer.schedule(focusTask, 150, 2500);
            startPreview();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        try {
            if (camera != null) {
                // The callback is removed so this activity is not notified again for this holder.
                holder.removeCallback(this);
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }catch (Exception e){}
        // The engine is shut down and cleared so the next surfaceCreated starts a new one.
        if (apiActivated){
            sidCardApi.SIDCardKernalUnInit();
            apiActivated=false;
            sidCardApi=null;
        }

        if (focusTimer != null)
        {
            focusTimer.cancel();
            focusTimer = null;
        }

    }

    /**
     * Plays a short beep on the system stream at minimum volume when the shutter fires. Any audio
     * error is only printed.
     */
    private Camera.ShutterCallback  shutterCallback = new Camera.ShutterCallback()
    {
        public void onShutter()
        {
            try
            {
                // The tone generator is created on first use and reused afterward.
                if (toneGenerator==null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MIN_VOLUME);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}

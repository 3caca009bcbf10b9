/*
 * Runs a full-screen camera that captures one photo for the part described by a PictureMetadata,
 * shows it for review, and saves accepted photos as big and thumbnail image bytes in the local
 * image table, queueing each one for upload. The surface callbacks open, configure and release the
 * camera. The shutter disables itself until the picture callback stores the JPEG in photoData and
 * switches the controls to review mode. The text of the cancel label decides what tapping it does,
 * so setCameraState and cancle must use the same strings. With start_flag 101 the activity walks
 * the model list part by part, and finish saves any pending photo before returning RESULT_OK.
 */
package com.velrelin.remotedetetion.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseActivity;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.upload.UploadThreadPoolExecutor;
import com.velrelin.remotedetetion.util.BitmapUtils;
import com.velrelin.remotedetetion.util.Constants;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.ImageUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.MaskDownLoadUtil;
import com.velrelin.remotedetetion.util.ScreenTools;
import com.velrelin.remotedetetion.util.TimerUtil;
import com.velrelin.remotedetetion.util.ToastUtils;
import com.velrelin.remotedetetion.util.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Implements the surface callback so that the camera's lifetime follows the preview surface: it is
 * opened when the surface appears and released when it goes away.
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private final static String TAG="CameraActivity";

    private RelativeLayout rel_surface;
    private ImageView iv_action;
    private RelativeLayout rel_left;
    private RelativeLayout rel_right;
    private ImageView iv_mask;
    private ImageView iv_back;
    private LinearLayout lin_explain_btn;
    private LinearLayout lin_part;
    private RelativeLayout rel_close;
    private TextView tv_require;
    private TextView tv_cancle;
    private TextView tv_album;
    private TextView tv_part_todo;
    private TextView tv_part;
    private TextView tv_remake;
    private RelativeLayout rel_explain;
    private SurfaceView surfaceView;
    private ImageView iv_flash;
    private RadioGroup rg_flash_state;
    private ImageView iv_tips;
    private ImageView iv_take_photo_model;




    /**
     * Set only by surfaceChanged once the preview runs, and cleared in surfaceDestroyed;
     * surfaceChanged reads it to stop a running preview before rebinding the holder.
     */
    private boolean mPreviewRunning;
    /**
     * JPEG bytes of the last capture that has not yet been accepted; null means there is nothing
     * to save. remakeAction and savePhotoToDB clear it, so the same capture is never inserted
     * twice.
     */
    private byte[] photoData;
    /**
     * Opened in surfaceCreated and released and nulled in surfaceDestroyed; the click and key
     * handlers that use it expect the surface, and so the camera, to be alive.
     */
    private Camera mCamera;

    private SurfaceHolder surfaceHolder;

    private Animation mExpandAnimation;
    private Animation mCollapseAnimation;
    /**
     * The value 101 means the model list is loaded and a following part can come next; judgeNext
     * may switch it to 102, which leads to the finishing label.
     */
    private int start_flag;
    private int order_flag;
    private int orderId;
    private int serverOrderId;
    private PictureMetadata picturesStructure;
    private int imgThumWidth;
    private List<PictureMetadata> models;
    /**
     * Index into models of the part being shot; only the next-photo branch of cancle advances it.
     */
    private int curr_position;
    private int next_position;
    /**
     * Generation counter for the explain panel's auto-close timer. Each closeAnimal bumps it, so a
     * timer scheduled under an older value finds a mismatch and does nothing.
     */
    private int runnableTag;
    /**
     * These defaults are overwritten by the picture size that initCamera chooses.
     */
    private int cameraWidth = 1600;
    private int cameraHigth = 1200;
    private final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both are assigned before super.onCreate, so they are already set when the base class
        // runs its creation steps.
        isScreenOrientation = false;
        runnableTag = 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_camera);
    }

    @Override
    protected void getSavedInstanceData(Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        ToastUtils.shortToastTest("cam  onDestroy");
        // Stops the tip pulse loop, so its end listener does not restart the animation after the
        // activity goes away.
        hasAnimatorStopped = true;
        super.onDestroy();
    }

    @Override
    protected void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        rel_surface = (RelativeLayout) findViewById(R.id.rel_surface);
        iv_action = (ImageView) findViewById(R.id.iv_action);
        rel_left = (RelativeLayout) findViewById(R.id.rel_left);
        rel_right = (RelativeLayout) findViewById(R.id.rel_right);
        iv_mask = (ImageView) findViewById(R.id.iv_mask);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lin_explain_btn = (LinearLayout) findViewById(R.id.lin_explain_btn);
        lin_part = (LinearLayout) findViewById(R.id.lin_part);
        iv_tips = (ImageView) findViewById(R.id.iv_tips);

        iv_take_photo_model = (ImageView) findViewById(R.id.iv_take_photo_model);

        rel_close = (RelativeLayout) findViewById(R.id.rel_close);
        tv_require = (TextView) findViewById(R.id.tv_require);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_album = (TextView) findViewById(R.id.tv_album);
        tv_part = (TextView) findViewById(R.id.tv_part);
        tv_remake = (TextView) findViewById(R.id.tv_remake);
        tv_part_todo = (TextView) findViewById(R.id.tv_part_todo);
        rel_explain = (RelativeLayout) findViewById(R.id.rel_explain);
        rel_explain.setVisibility(View.GONE);
        rg_flash_state = (RadioGroup) findViewById(R.id.rg_flash_state);
        iv_flash = (ImageView) findViewById(R.id.iv_flash);
        // Registering this activity as the holder callback is what opens the camera, because
        // surfaceCreated fires once the surface exists.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The views are bound first because initIntent calls setCameraState, which touches most of
        // them after picturesStructure has been read.
        setViewSize();
        initIntent();
        initAnimal();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Every int extra defaults to -1 when absent. picturesStructure has no default and
        // setCameraState dereferences it right after, so callers must supply it.
        start_flag = intent.getIntExtra("start_flag", -1);
        order_flag = intent.getIntExtra("order_flag", -1);
        orderId = intent.getIntExtra("orderId", -1);
        serverOrderId = intent.getIntExtra("serverOrderId", -1);
        picturesStructure = (PictureMetadata) intent.getSerializableExtra("picturesStructure");
        curr_position = intent.getIntExtra("position", -1);
        // Only the 101 mode loads the model list; judgeNext and the next-photo branch of cancle
        // read models and depend on this.
        if (start_flag == 101) {
            models = Constants.getModelDataList();
        }
        setCameraText();
        // Starts in capture mode with the label "取消", which cancle maps to finish.
        setCameraState(1, "取消");
    }

    private void setCameraText() {
        LogUtil.i("", "models " + models);
        if (picturesStructure != null) {
            tv_require.setText(picturesStructure.getRequire());
            tv_part.setText(picturesStructure.getDisplay());
            if (picturesStructure.getTodo() != null && picturesStructure.getTodo().length() > 0) {
                tv_part_todo.setText("(" + picturesStructure.getTodo() + ")");
                tv_part_todo.setVisibility(View.VISIBLE);
            } else {
                tv_part_todo.setVisibility(View.GONE);
            }
            String maskPicUrl = picturesStructure.getMask();
            // The mask image is cached under "mask" plus the part key; without a mask URL the
            // overlay is hidden.
            if (maskPicUrl != null && maskPicUrl.length() > 0) {
                iv_mask.setVisibility(View.VISIBLE);
                MaskDownLoadUtil.INSTANCE.loadMask("mask" + picturesStructure.getKey(), maskPicUrl, iv_mask);
            } else {
                iv_mask.setVisibility(View.GONE);
            }
        }
    }

    private void setViewSize() {
        // Sizes the preview container to a 4:3 box as tall as the screen, so a 1080-pixel height
        // gives a width of 1440. On a 2340-wide screen the leftover 900 pixels split into 300 and
        // 600, which are only logged.
        int h = ScreenTools.instance().getScreenHeight();
        int width = ScreenTools.instance().getScreenWidth();
        ViewGroup.LayoutParams params = rel_surface.getLayoutParams();
        int t_w = h * 4 / 3;
        params.width = t_w;
        params.height = h;
        rel_surface.setLayoutParams(params);
        int t_space = (width - t_w) / 3;
        int rig_space = (width - t_w) - t_space;

        LogUtil.i("width", t_space + "+ " + rig_space + "+ " + t_w + "= " + width);
        int activity_horizontal_margin = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // The thumbnail width is half the screen height minus three horizontal margins. For 1080
        // pixels and a 16-pixel margin that is (1080 - 48) / 2 = 516, which insertImageToDB later
        // passes to the thumbnail resize.
        imgThumWidth = (h - activity_horizontal_margin * 3) / 2;
    }

    @Override
    protected void setListener() {
        iv_action.setOnClickListener(this);
        rel_close.setOnClickListener(this);
        lin_explain_btn.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_album.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
        tv_remake.setOnClickListener(this);
        // The mask overlay takes clicks so that a tap on it folds the explain panel through
        // closeAnimal.
        iv_mask.setOnClickListener(this);

        setFlashClickListene();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open(int) exists from Gingerbread on, and id 0 is the first camera the system
            // lists; older releases use the no-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mCamera = Camera.open(0);
            } else {
                mCamera = Camera.open();
            }
            mCamera.setPreviewDisplay(holder);
            // Parameters, including the preview size, are applied before the preview starts.
            initCamera();
            mCamera.startPreview();
        } catch (IOException ioe) {
            LogUtil.v(TAG, "IOException ");
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            finish();
        } catch (Exception e) {
            try {
                // The stack trace is rendered to text so its content can be searched. The
                // camera-service connection message is treated as a missing permission and
                // reported with a long toast before closing.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                e.printStackTrace(new PrintStream(baos));
                String exception = baos.toString();
                LogUtil.v(TAG, "Exception " + exception);
                if (exception.contains("Fail to connect to camera service")) {
                    Toast.makeText(this, "未获取拍照权限，请设置", Toast.LENGTH_LONG).show();
                }
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                finish();
            } catch (Exception e2) {

            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        LogUtil.i("", "surfaceChanged  = surfaceChanged");
        // Stops a running preview first so the holder can be rebound after a format or size
        // change. The width and height arguments are not used, because initCamera already set the
        // preview size.
        if (mPreviewRunning) {
            mCamera.stopPreview();
            LogUtil.i("", "surfaceChanged  = " + mPreviewRunning);
        }

        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                LogUtil.i("", "surfaceChanged  = setPreviewDisplay");
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
            mPreviewRunning = true;
        }
    }

    /**
     * Picks the supported preview size whose aspect ratio is within 0.05 of targetRatio and whose
     * height is closest to the shorter display side. With targetRatio 4/3 and a 1080-pixel short
     * side, 1920x1080 (ratio 1.78) is skipped, 1440x1080 matches with a difference of 0, and
     * 640x480 would differ by 600, so 1440x1080 is returned. The result is null only for a null or
     * empty list.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, double targetRatio) {
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // match preview height against the shorter screen side
        Display display = this.getWindowManager().getDefaultDisplay();
        int target = Math.min(display.getHeight(), display.getWidth());
        // A non-positive shorter side falls back to the raw display height.
        if (target <= 0) {
            target = display.getHeight();
        }

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - target) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - target);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            LogUtil.v(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - target) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - target);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared so a later surfaceChanged does not stop a released camera, and the
        // field is nulled so the next surfaceCreated opens a fresh one.
        mPreviewRunning = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The hardware camera key starts an autofocus run and is consumed; every other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            mCamera.autoFocus(new AutoFoucus());
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Builds and applies the camera parameters: JPEG output at quality 80, continuous-picture
     * focus, a picture size that CameraViewUtil chooses with 1200 as its argument, and a preview
     * size matching that picture's aspect ratio. It also resizes the SurfaceView to the same
     * screen-height 4:3 box as setViewSize. It is called from surfaceCreated and again after each
     * successful autofocus.
     */
    private void initCamera() {
        Camera.Parameters p = mCamera.getParameters();
        p.setPictureFormat(PixelFormat.JPEG);
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        mCamera.cancelAutoFocus();
        p.setPictureFormat(ImageFormat.JPEG);
        // "jpeg-quality" is the raw parameter key, and 80 is on the camera's 1 to 100 scale.
        p.set("jpeg-quality", 80);
        int h = ScreenTools.instance().getScreenHeight();
        int t_w = h * 4 / 3;
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = t_w;
        params.height = h;
        surfaceView.setLayoutParams(params);

        // Any failure while choosing sizes is swallowed, so the format, quality and focus settings
        // are still applied with the camera's current sizes.
        try {
            Camera.Size size = CameraViewUtil.getInstance().getPictureSize(p.getSupportedPictureSizes(), 1200);
            LogUtil.logger("my_camera", "最终选择的相机尺寸,宽" + (size.width) + " 高：" + size.height);
            cameraWidth = size.width;
            cameraHigth = size.height;
            p.setPictureSize(size.width, size.height);

            // The size is read back from the parameters so the preview ratio comes from the stored
            // value; for example, 1600x1200 gives a target of 1.333.
            size = p.getPictureSize();
            List<Camera.Size> listSize;
            listSize = p.getSupportedPreviewSizes();
            Camera.Size mPreviewSize = getOptimalPreviewSize(listSize, (double) size.width / size.height);
            LogUtil.i("", "设置预览大小setPreviewSize = " + mPreviewSize + " size.width " + size.width + " size.height" + size.height);
            if (mPreviewSize != null) {
                p.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                LogUtil.i("", "设置预览大小setPreviewSize成功");
            }
        } catch (Exception e) {
        }
        mCamera.setParameters(p);
        // Syncs the flash icon with the camera's current mode; any other mode, or none, leaves the
        // icon as it was.
        if (Camera.Parameters.FLASH_MODE_AUTO.equals(p.getFlashMode())) {
            iv_flash.setImageResource(R.mipmap.icon_flash_auto);
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(p.getFlashMode())) {
            iv_flash.setImageResource(R.mipmap.icon_flash_open);
        } else if (Camera.Parameters.FLASH_MODE_OFF.equals(p.getFlashMode())) {
            iv_flash.setImageResource(R.mipmap.icon_flash_closed);
        }
    }

    /**
     * Autofocus result handler used by the camera key. On success it rebuilds the parameters and
     * cancels the autofocus, which hands a continuous-focus camera back to its continuous mode.
     */
    private final class AutoFoucus implements Camera.AutoFocusCallback {
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                if (mCamera != null) {
                    if (success) {
                        initCamera();// 实现相机的参数初始化
                        camera.cancelAutoFocus();
                    }
                }

            }
        }

    }

    /**
     * Rotates the output by 90 degrees. From Froyo on this is done on the preview through
     * setDisplayOrientation; on older releases it sets the picture rotation in the parameters,
     * which takes effect only once they are applied to the camera.
     */
    private void setDispaly(Camera.Parameters parameters, Camera camera) {
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)
            setDisplayOrientation(camera, 90);
        else {
            parameters.setRotation(90);
        }

    }

    /**
     * The method is looked up by reflection, so the call links even on releases that lack it; a
     * missing method or a failed call is only logged.
     */
    private void setDisplayOrientation(Camera camera, int angle) {
        Method downPolymorphic;
        try {
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (downPolymorphic != null)
                downPolymorphic.invoke(camera, angle);
        } catch (Exception e) {
            LogUtil.e("Came_e", "图像出错");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; both the mask and the close area fold the explain panel.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_action:
                tackPicAction();
                break;
            case R.id.lin_explain_btn:
                explainBtnAnimal();
                break;
            case R.id.rel_close:
                closeAnimal();
                break;
            case R.id.tv_cancle:
                cancle();
                break;
            case R.id.tv_album:
                openImages();
                break;
            case R.id.iv_flash:
                flashSetting();
                break;
            case R.id.tv_remake:
                remakeAction();
                break;
            case R.id.iv_mask:
                closeAnimal();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭动画
     */
    private void closeAnimal() {
        // The tag is bumped first, which cancels any pending auto-close timer even when the panel
        // is already hidden.
        runnableTag++;
        if (rel_explain.getVisibility() == View.VISIBLE) {
            rel_explain.setVisibility(View.GONE);
            rel_explain.startAnimation(mCollapseAnimation);
        }
    }

    /**
     * 拍摄要求
     */
    private void explainBtnAnimal() {
        // Toggles the shooting-requirements panel. Opening it stops the tip pulse for good and
        // records the tips as read, so later parts show the static icon. It also loads the sample
        // picture with the view's current pixel width appended to its URL.
        if (rel_explain.getVisibility() == View.VISIBLE) {
            closeAnimal();
        } else {
            hasAnimatorStopped = true;
            CurrentUserSPFUtil.INSTANCE.saveTipsReadStatus(true);
            String url = picturesStructure.getSample() + "?imageView2/2/w/" + iv_take_photo_model.getWidth();
            MaskDownLoadUtil.INSTANCE.loadMask("sample" + picturesStructure.getKey(),url,iv_take_photo_model);
            rel_explain.setVisibility(View.VISIBLE);
            rel_explain.startAnimation(mExpandAnimation);
            // Auto-closes after 10 seconds unless the panel was closed in between. For example, if
            // the panel opens with runnableTag 3, a manual close makes it 4; the timer then fires
            // with tag 3, sees the mismatch and does nothing, and a reopen schedules a fresh timer
            // with 4.
            TimerUtil.INSATNCE.getTimer().schedule(new CanncelableTimer(runnableTag) {
                @Override
                public void run() {
                    if (tag == runnableTag) {
                        // The timer runs on its own thread, while view changes must run on the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rel_explain != null) {
                                    closeAnimal();
                                }
                            }
                        });
                    }
                }
            }, 1000 * 10);
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimal() {
        // Loaded once and reused for every open and close of the explain panel.
        mExpandAnimation = AnimationUtils.loadAnimation(this, R.anim.expend_up);
        mCollapseAnimation = AnimationUtils.loadAnimation(this, R.anim.collapse_down);
    }

    /**
     * 重拍
     */
    private void remakeAction() {
        // Removes the frozen still drawn over the preview, resumes the live preview, returns to
        // capture mode and drops the unsaved capture so that finish will not store it.
        surfaceView.setBackgroundDrawable(null);
        mCamera.startPreview();
        setCameraState(1, "取消");
        photoData = null;
    }

    /**
     * 拍摄照片action
     */
    private void tackPicAction() {
        // The shutter stays disabled until onPictureTaken, or a camera error, re-enables it, so a
        // second takePicture cannot start while one is in progress. The preview is started first
        // because takePicture needs a running preview.
        rel_explain.setVisibility(View.GONE);
        iv_action.setEnabled(false);
        try {
            mCamera.startPreview();
            mCamera.takePicture(mShutterCallback, null, mPictureCallback);
        } catch (Exception e) {
            // If the camera rejects the request, the shutter is re-enabled so the user can try
            // again.
            iv_action.setEnabled(true);
        }
    }

    /**
     * 判断 每张图片是否有
     */
    private void judgeNext() {
        // Chooses the review label after a capture in model mode. It switches to 102 when the
        // current part is the last model, or when the order already holds photos for the next
        // model's part; otherwise it stays at 101. For example, with five models and curr_position
        // 4 it becomes 102, while at curr_position 1 it looks up the part of models[2]. Once the
        // flag is 102, later calls change nothing.
        if (start_flag == 101) {
            if (curr_position == models.size() - 1) {
                start_flag = 102;
            } else {
                next_position = curr_position + 1;
                String partName = models.get(next_position).getDisplay();
                boolean isExist = OrderDao.INSTANCE.isExistPicsByPart(orderId, partName);
                if (isExist) {
                    start_flag = 102;
                } else {
                    start_flag = 101;
                }
            }
        }
    }

    /**
     * Empty hook passed to takePicture for the shutter moment.
     */
    private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    /**
     * Receives the JPEG from takePicture. It re-enables the shutter, keeps the bytes in photoData,
     * paints them over the preview as the review still, and uses judgeNext to pick the label:
     * "拍下一张" while start_flag is 101 and "完成" at 102.
     */
    private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            iv_action.setEnabled(true);
            photoData = data;
            if (photoData != null) {
                surfaceView.setBackgroundDrawable(new BitmapDrawable(ImageUtil.bytes2Bitmap(photoData)));
                judgeNext();

                if (start_flag == 101) {
                    setCameraState(2, "拍下一张");
                } else if (start_flag == 102) {
                    setCameraState(2, "完成");
                }
            } else {
                // A null capture leaves nothing to review, so the live preview, which stops after
                // a picture is taken, is restarted for another attempt.
                mCamera.startPreview();
            }
        }
    };

    /**
     * 设置闪光灯监听
     */
    private void setFlashClickListene() {
        // Each choice writes the flash mode straight to the camera, swaps the icon, clears that
        // button's check, and then collapses the group back to the icon. An id outside the three
        // cases only collapses it.
        rg_flash_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Camera.Parameters parameter = mCamera.getParameters();
                switch (checkedId) {
                    case R.id.rb_flash_auto: {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        mCamera.setParameters(parameter);
                        iv_flash.setImageResource(R.mipmap.icon_flash_auto);
                        RadioButton rbf = (RadioButton) findViewById(R.id.rb_flash_auto);
                        rbf.setChecked(false);
                        break;
                    }
                    case R.id.rb_flash_on: {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        mCamera.setParameters(parameter);
                        iv_flash.setImageResource(R.mipmap.icon_flash_open);
                        RadioButton rbf = (RadioButton) findViewById(R.id.rb_flash_on);
                        rbf.setChecked(false);
                        break;
                    }
                    case R.id.rb_flash_off: {
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameter);
                        iv_flash.setImageResource(R.mipmap.icon_flash_closed);
                        RadioButton rbf = (RadioButton) findViewById(R.id.rb_flash_off);
                        rbf.setChecked(false);
                        break;
                    }
                }
                rg_flash_state.setVisibility(View.GONE);
                iv_flash.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 闪光灯设置
     */
    private void flashSetting() {
        // Shows the three flash options in place of the flash icon; a selection handled in
        // setFlashClickListene switches them back.
        rg_flash_state.setVisibility(View.VISIBLE);
        iv_flash.setVisibility(View.GONE);
    }

    /**
     * 执行取消 继续拍摄等
     */
    private void cancle() {
        // Acts on the label text that setCameraState last set, so both must use the same strings;
        // an unknown label does nothing.
        String st_cancle = tv_cancle.getText().toString();
        if ("取消".equals(st_cancle)) {
            finish();
        } else if ("拍下一张".equals(st_cancle)) {
            // This label appears only while start_flag is 101, when models is loaded and judgeNext
            // has confirmed that curr_position is not the last index.
            surfaceView.setBackgroundDrawable(null);
            mCamera.startPreview();
            String partName = picturesStructure.getDisplay();
            // The capture is saved before picturesStructure moves on, because insertImageToDB also
            // reads the group and key from picturesStructure.
            savePhotoToDB(partName);
            /*拍摄完毕进入下一张*/
            curr_position++;
            picturesStructure = models.get(curr_position);
            setCameraText();
            setCameraState(1, "取消");

        } else if ("完成".equals(st_cancle)) {
            finish();
        }

    }

    @Override
    public void finish() {
        // Every exit through finish first saves a pending capture under the current part, and the
        // result is RESULT_OK whether or not anything was saved.
        savePhotoToDB(picturesStructure.getDisplay());
        setResult(RESULT_OK);
        super.finish();
    }

    private void savePhotoToDB(String partName) {
        // photoData is cleared before the insert, so a later call, such as the one in finish after
        // the next-photo branch, finds nothing and cannot store the same capture twice; a failed
        // insert also loses it.
        if (photoData != null) {
            Bitmap originalBitmap = ImageUtil.bytes2Bitmap(photoData);
            photoData = null;
            insertImageToDB(originalBitmap, partName);
        }
    }

    /**
     * 将图片写入到数据库中
     */
    private void insertImageToDB(Bitmap originalBitmap, String partName) {
        LogUtil.i("db", " insertImageToDB  serviceOrderId = " + serverOrderId + " partName = " + partName);
        try {
            byte[] bytes_thum = ImageUtil.revitionthumImageSize(originalBitmap, imgThumWidth);
            byte[] bytes_big = ImageUtil.revitionBigImageSize(originalBitmap);
            ImageBean imageBean = new ImageBean();
            imageBean.setOrderId(orderId);
            imageBean.setServerOrderId(serverOrderId);
            imageBean.setGroupName(picturesStructure.getGroup());
            imageBean.setPart(partName);
            imageBean.setImageData(bytes_big);
            imageBean.setThumbData(bytes_thum);
            imageBean.setKey(picturesStructure.getKey());
            int imageId = ImageDao.INSTANCE.insert(imageBean);
            UploadThreadPoolExecutor.INSTANCE.addRunnableToQueue(imageId);
            if (order_flag != 1) {
                OrderDao.INSTANCE.updateOrderEditTime(orderId);
            }
            LogUtil.i("db", " insertImageToDB  recycle = ");
            // Frees the decoded pixels now; the caller does not use the bitmap after this call.
            originalBitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("db", " insertImageToDB  Exception = ");
        }
    }

    /**
     * Album variant. It reads the file at filePath twice, once in the "bm_thum" mode and once in
     * the "image" mode of BitmapUtils.resPicResize, and also copies the part's most value into the
     * bean. A null result from either read becomes an exception.
     */
    private void insertImageToDB(String filePath, String partName) {
        LogUtil.i("db", " insertImageToDB  serviceOrderId = " + serverOrderId + " partName = " + partName);
        try {
            byte[] bytes_thum = BitmapUtils.resPicResize(filePath, "bm_thum");
            byte[] bytes_big = BitmapUtils.resPicResize(filePath, "image");
            if (bytes_thum == null || bytes_big == null) {
                throw new IOException("图片无法读取: " + filePath);
            }
            ImageBean imageBean = new ImageBean();
            imageBean.setOrderId(orderId);
            imageBean.setServerOrderId(serverOrderId);
            imageBean.setGroupName(picturesStructure.getGroup());
            imageBean.setPart(partName);
            imageBean.setImageData(bytes_big);
            imageBean.setThumbData(bytes_thum);
            imageBean.setKey(picturesStructure.getKey());
            imageBean.setMost(picturesStructure.getMost());

            int imageId = ImageDao.INSTANCE.insert(imageBean);
            UploadThreadPoolExecutor.INSTANCE.addRunnableToQueue(imageId);
            if (order_flag != 1) {
                OrderDao.INSTANCE.updateOrderEditTime(orderId);
            }
            LogUtil.i("db", " insertImageToDB  recycle = ");

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("db", " insertImageToDB  Exception = ");
            // onActivityResult keeps the camera open and says the picture could not be read.
            throw new IllegalStateException(e);
        }
    }


    /**
     * 打开相册加载无视你图片
     */
    private void openImages() {
        // 小于19 直接用ACTION_GET_CONTEN
        Intent getImage = null;
        // Below KitKat the generic content picker is used; otherwise the gallery pick action is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getImage = new Intent(Intent.ACTION_GET_CONTENT, null);
        } else {
            getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // setDataAndType replaces the data set by either constructor, so both branches point at
        // external images with an image MIME type.
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(getImage, PHOTO_REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery result that carries data is handled; a cancelled pick leaves
        // the camera as it was.
        if (resultCode == RESULT_OK) {
            // 如果是直接从相册获取
            switch (requestCode) {
                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        try {
                            Uri uri = data.getData();
                            // The content URI is turned into a file path, stored under the current
                            // part, and the activity finishes. A read failure shows a short toast
                            // and keeps the camera open for another try.
                            String path = UriUtils.getPath(this, uri);
                            insertImageToDB(path, picturesStructure.getDisplay());
                            finish();
                        } catch (Exception e) {
                            ToastUtils.showShortToast("图片读取失败");
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Switches the controls between capture mode (state 1) and review mode (state 2); a null
     * st_cancle keeps the current label, and any other state changes nothing. Both modes compare
     * picturesStructure's group with entries 1 and 2 of the saved group order. Entry 2 hides the
     * part caption (the whole row in capture mode, only its text in review), and entry 1 replaces
     * the caption with "登记证". A display containing "添加照片" shows just that phrase.
     */
    private void setCameraState(int state, String st_cancle) {
        switch (state) {
            case 1: {
                tv_cancle.setVisibility(View.VISIBLE);
                if (st_cancle != null) {
                    tv_cancle.setText(st_cancle);
                }
                tv_album.setVisibility(View.VISIBLE);
                lin_part.setVisibility(View.VISIBLE);
                if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(2).equals(picturesStructure.getGroup())) {
                    lin_part.setVisibility(View.GONE);
                }
                if (picturesStructure.getDisplay().contains("添加照片")) {
                    tv_part.setText("添加照片");
                }
                if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(1).equals(picturesStructure.getGroup())) {
                    tv_part.setText("登记证");
                }
                // The explain button appears only when the part has requirement text, and its icon
                // pulses until the tips are marked as read.
                if (picturesStructure.getRequire() == null || picturesStructure.getRequire().length() == 0) {
                    lin_explain_btn.setVisibility(View.GONE);
                } else {
                    lin_explain_btn.setVisibility(View.VISIBLE);
                    if (!CurrentUserSPFUtil.INSTANCE.getTipsReadStatus()) {
                        setAnimation();
                        iv_tips.setImageResource(R.drawable.simple_animat);
                    } else {
                        iv_tips.setImageResource(R.drawable.simple);
                    }
                }
                tv_remake.setVisibility(View.GONE);
                rg_flash_state.setVisibility(View.GONE);

                iv_action.setVisibility(View.VISIBLE);
                iv_flash.setVisibility(View.VISIBLE);
                iv_mask.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                tv_cancle.setVisibility(View.VISIBLE);
                if (st_cancle != null) {
                    tv_cancle.setText(st_cancle);
                }
                tv_album.setVisibility(View.GONE);
                lin_part.setVisibility(View.VISIBLE);
                if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(2).equals(picturesStructure.getGroup())) {
                    tv_part.setVisibility(View.GONE);
                }
                if (picturesStructure.getDisplay().contains("添加照片")) {
                    tv_part.setText("添加照片");
                }
                if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(1).equals(picturesStructure.getGroup())) {
                    tv_part.setText("登记证");
                }
                // In review mode the shutter, flash controls, mask, explain button and panel are
                // hidden, which leaves the cancel label and remake as the only choices.
                lin_explain_btn.setVisibility(View.GONE);
                tv_remake.setVisibility(View.VISIBLE);
                rel_explain.setVisibility(View.GONE);

                iv_action.setVisibility(View.GONE);
                rg_flash_state.setVisibility(View.GONE);
                iv_flash.setVisibility(View.GONE);
                iv_mask.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Read on the UI thread after each pulse cycle; once true, the pulse stops and the static icon
     * is shown. Nothing in this class resets it to false.
     */
    private volatile boolean hasAnimatorStopped = false;

    /**
     * 设置提示动画
     */
    private void setAnimation() {
        // One pulse scales the tip icon from 1 to 1.3 on both axes and then back to 1. setDuration
        // on the set gives each step 1000 ms, so a cycle lasts about two seconds.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(iv_tips, "scaleX", 1f, 1.3f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(iv_tips, "scaleY", 1f, 1.3f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(iv_tips, "scaleX", 1.3f, 1f);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(iv_tips, "scaleY", 1.3f, 1f);
        final AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(1000);
        animSet.play(anim1).with(anim2);
        animSet.play(anim3).after(anim2);
        animSet.play(anim3).with(anim4);
        animSet.start();
        // Restarts the whole set each time it ends, which loops the pulse until hasAnimatorStopped
        // turns true.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (!hasAnimatorStopped) {
                            animSet.start();
                        } else {
                            iv_tips.setImageResource(R.drawable.simple);
                        }
                    }
                });

                Log.i(TAG, "onAnimationEnd");
            }
        });

    }

}

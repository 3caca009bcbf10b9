/*
 * Shows a single image fetched by Universal Image Loader from the intent's "url" extra, with the
 * "diaplay" extra as its title. The image view stays hidden and the progress bar stays visible
 * until loading completes. The loaded bitmap is then shown and kept in a field so onDestroy can
 * recycle it.
 */
package com.velrelin.remotedetetion.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.util.ImageLoaderUtil;
import com.velrelin.remotedetetion.wiget.OperationActivity;

public class PictureDetailActivity  extends OperationActivity {
    
    private ImageView iv_image;
    private Bitmap loadedImage;
    private ProgressBar loading_img;

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {

    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_image_detail);
    }

    @Override
    protected void initView() {
        // The extra key is spelled "diaplay", and the sender must use the same spelling.
        setTitle(getIntent().getStringExtra("diaplay"));
        iv_image = (ImageView)findViewById(R.id.iv_image);
        loading_img = (ProgressBar)findViewById(R.id.loading_img);
        // Stays hidden until onLoadingComplete runs. On failure or cancellation the image stays
        // hidden and the spinner keeps showing, since those callbacks are empty.
        iv_image.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_image, ImageLoaderUtil.getImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loading_img.setVisibility(View.GONE);
                PictureDetailActivity.this.loadedImage=loadedImage;
                iv_image.setImageBitmap(loadedImage);
                iv_image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        // Recycles only a bitmap that finished loading, and clears the field so a repeat call does
        // nothing. This happens before the base class teardown.
        if(loadedImage!=null){
            loadedImage.recycle();
            loadedImage=null;
        }
        super.onDestroy();
    }
}

/*
 * Shows one stored photo full screen and lets the user delete it. initData reads the image id and
 * an optional display label from the intent, loads the record from ImageDao by one of two lookups,
 * and sets the title. It then decodes the stored bytes into the PhotoView, or shows a default
 * image when there are none. Confirming the delete removes the record, posts an EventBus event
 * with the caller's camera request code, and hands over to CameraActivity.
 */
package com.velrelin.remotedetetion.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.photoview.PhotoView;
import com.velrelin.remotedetetion.util.ImageUtil;
import com.velrelin.remotedetetion.wiget.OperationActivity;

import org.greenrobot.eventbus.EventBus;

public class BrowsePicturesActivity extends OperationActivity {
    private PhotoView  iv_image;
    private String     disPlay;
    private int        imageid;

    @Override
    protected void getSavedInstanceData(Bundle savedInstanceState) {
        
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_image_detail);
    }

    @Override
    protected void initView() {
        iv_image=(PhotoView)findViewById(R.id.iv_image);
        iv_right_op.setVisibility(View.VISIBLE);
        // The shared layout's spinner is hidden because the image is read and decoded
        // synchronously in initData.
        findViewById(R.id.loading_img).setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        disPlay = intent.getStringExtra("disPlay");
        // -1 is used when the intent carries no id extra.
        imageid = intent.getIntExtra("imageid",-1);
        byte[] imageData=null;
        ImageBean imageBean=null;
        // With a display label, the record comes from getImageByImageId and the title comes from
        // the label, cut to "添加照片" whenever the label contains that text. Without a label,
        // getImageBeanByImageId is used and the title is the record's part.
        if(disPlay!=null){
            imageBean = ImageDao.INSTANCE.getImageByImageId(imageid);
            if(disPlay.contains("添加照片")){
                setTitle("添加照片");
            }else{
                setTitle(disPlay);
            }
            imageData = imageBean.getImageData();
        }else{
            imageBean=ImageDao.INSTANCE.getImageBeanByImageId(imageid);
            if(imageBean!=null){
                setTitle(imageBean.getPart());
                imageData = imageBean.getImageData();
            }
        }
        // Covers a record without bytes and, on the label-less path, a missing record.
        if(imageData==null){
            iv_image.setImageResource(R.mipmap.defult_image);
        }else{
            iv_image.setImageBitmap(ImageUtil.bytes2Bitmap(imageBean.getImageData()));
        }
    }

    @Override
    protected void setOnRightClick() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        // The negative button only closes the dialog and leaves the image in place.
        builder.setMessage("确认删除?");
        builder.setNegativeButton("不，保留", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ImageDao.INSTANCE.deleteImageByImageId(imageid);
                dialog.dismiss();
                // The event carries the "requestcodecamera" extra, or -1 if it is absent, together
                // with a null second argument.
                EventBus.getDefault().post(new EventBusBean(getIntent().getIntExtra("requestcodecamera",-1),null));
                // Reuses the incoming intent so its extras carry over to CameraActivity, which
                // answers this screen's caller in its place. This screen then finishes.
                Intent intent = getIntent();
                intent.setClass(BrowsePicturesActivity.this,CameraActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }
}

/*
 * Binds each returned-image requirement (ReturnImageBean) to a row showing the server sample
 * picture, the return reason, and either the locally stored thumbnail for that part or an empty
 * red-bordered slot. getView looks up the local ImageBean through OrderDao by server order id and
 * key, and falls back to a lookup by display name when no image id is found. Tapping the sample
 * opens PictureDetailActivity using a URL and label that getView stores as view tags. Tapping the
 * slot opens BrowsePicturesActivity when a thumbnail exists, or CameraActivity otherwise, both for
 * result with ReturnedActivity.REQUESTCODECAMERA_4, so the hosting Activity receives the outcome.
 */
package com.velrelin.remotedetetion.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.ReturnedActivity;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.bean.ReturnImageBean;
import com.velrelin.remotedetetion.camera.BrowsePicturesActivity;
import com.velrelin.remotedetetion.camera.CameraActivity;
import com.velrelin.remotedetetion.camera.PictureDetailActivity;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.ImageUtil;
import com.velrelin.remotedetetion.util.LogUtil;

import java.util.List;

public class ReturnedNeedChangeAdapter extends BaseAdapter {

    private List<ReturnImageBean> list;
    private LayoutInflater inflater;
    /**
     * Kept as an Activity rather than a Context because the slot click calls
     * startActivityForResult on it.
     */
    private Activity context;
    /**
     * Pixel width applied to both image views; their height is derived from it at a 4:3 ratio.
     */
    private int imgItemWidth;
    /**
     * Used both for the OrderDao lookups and as an intent extra; localOrderId is sent under the
     * extra name "orderId".
     */
    private int serverOrderId;
    private int localOrderId;

    /**
     * mlist is a raw List whose elements must be ReturnImageBean, because getView assigns
     * list.get(position) to that type and any other element throws ClassCastException there.
     */
    public ReturnedNeedChangeAdapter(Activity context, List mlist, int imgItemWidth, int serverOrderId, int
            localOrderId) {
        this.context = context;
        this.list = mlist;
        this.imgItemWidth = imgItemWidth;
        this.serverOrderId = serverOrderId;
        this.localOrderId = localOrderId;
        inflater = LayoutInflater.from(context);
        LogUtil.i("", "newReturnedNeedChangeAdapter = ");
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only for a fresh row; a recycled row keeps its holder in the view
        // tag, which is read back below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_need_change, null);
            holder.iv_sample = (ImageView) convertView.findViewById(R.id.iv_sample);
            holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.iv_icon_center = (ImageView) convertView.findViewById(R.id.iv_icon_center);
            holder.tv_return_reason = (TextView) convertView.findViewById(R.id.tv_return_reason);
            holder.tv_name_sample = (TextView) convertView.findViewById(R.id.tv_name_sample);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // The same params object is given to both image views, so they are always sized alike; for
        // example, imgItemWidth 400 gives 400x300.
        ViewGroup.LayoutParams params = holder.iv_sample.getLayoutParams();
        params.width = imgItemWidth;
        params.height = imgItemWidth * 3 / 4;
        holder.iv_sample.setLayoutParams(params);
        holder.iv_add.setLayoutParams(params);
        final ReturnImageBean returnImageBean = list.get(position);
        final String disPlay = returnImageBean.getDisplay();
        final String key = returnImageBean.getKey();
        holder.tv_return_reason.setText(returnImageBean.getReason());
        holder.tv_name_sample.setText(disPlay + "样图");

        // The sample is requested at 80% of the item width, passed as a resize query; for example,
        // 400 becomes 320.
        int imageWidth = (int) (imgItemWidth * 0.8);
        ImageLoader.getInstance().displayImage(CurrentUserSPFUtil.INSTANCE.getPictureUrl() + "/" + returnImageBean
                .getSample() + "?imageView2/2/w/" + imageWidth, holder.iv_sample);

        LogUtil.i("", "ReturnedNeedChangeAdapter = ");
        // The database is queried on every bind, and the result must be non-null because
        // getImageId is called on it directly.
        ImageBean imageBean = OrderDao.INSTANCE.getImageBeanByServerOrderIdAndKey(serverOrderId, key);
        LogUtil.i("", "imageBean.getImageId() " + imageBean.getImageId());
        // An id below 1 is taken to mean nothing is stored under this key, so the lookup is
        // retried by the part's display name.
        if(imageBean.getImageId()<1){
            LogUtil.i("","imageBean = 来自部位");
            imageBean = OrderDao.INSTANCE.getImageBeanByServerOrderId(serverOrderId, disPlay);
        }
        // Captured as finals for the click listener below; whether thumbData is null decides which
        // screen the slot opens.
        final int imageId = imageBean.getImageId();
        final byte[] thumbData = imageBean.getThumbData();
        // Both branches set the bitmap, the centre icon and the border, so a recycled row never
        // keeps the previous row's state.
        if (thumbData != null) {
            holder.iv_add.setImageBitmap(ImageUtil.bytes2Bitmap(thumbData));
            holder.iv_icon_center.setVisibility(View.GONE);
            holder.iv_add.setBackgroundResource(R.drawable.round_grey_border);
        } else {
            holder.iv_add.setImageBitmap(null);
            holder.iv_icon_center.setVisibility(View.VISIBLE);
            holder.iv_add.setBackgroundResource(R.drawable.round_red_border);
        }

        // One shared listener serves every row; the per-row label and the URL (without the resize
        // query, so the detail screen gets the full image) travel in tags.
        holder.iv_sample.setOnClickListener(sampleClickListener);
        holder.iv_sample.setTag(R.id.tag_display, disPlay + "样图");
        holder.iv_sample.setTag(R.id.tag_url, CurrentUserSPFUtil.INSTANCE.getPictureUrl() + "/" + returnImageBean
                .getSample());
        // A new listener is made on each bind so that it captures this row's key, display name,
        // image id and thumbnail.
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureMetadata pictureMetadata = new PictureMetadata();
                // Describes one picture slot for this row's key and display name, with "1" as most
                // and a fixed group label.
                pictureMetadata.setMost("1");
                pictureMetadata.setKey(key);
                pictureMetadata.setGroup("退回");
                pictureMetadata.setDisplay(disPlay);
                Intent intent = new Intent();
                intent.putExtra("start_flag", 102);
                intent.putExtra("orderId", localOrderId);
                intent.putExtra("serverOrderId", serverOrderId);
                intent.putExtra("picturesStructure", pictureMetadata);
                intent.putExtra("requestcodecamera", ReturnedActivity.REQUESTCODECAMERA_4);
                // With an existing thumbnail, the browse screen also needs the display name and
                // the local image id; the camera screen gets only the common extras.
                if (thumbData != null) {
                    intent.putExtra("disPlay", disPlay);
                    intent.putExtra("imageid", imageId);
                    intent.setClass(context, BrowsePicturesActivity.class);
                } else {
                    intent.setClass(context, CameraActivity.class);
                }
                context.startActivityForResult(intent, ReturnedActivity.REQUESTCODECAMERA_4);
            }
        });
        return convertView;
    }

    /**
     * Reads the tags set in getView; String.valueOf turns a missing tag into "null". The extra is
     * named "diaplay", and the receiver must read that exact key.
     */
    View.OnClickListener sampleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, PictureDetailActivity.class);
            intent.putExtra("diaplay", String.valueOf(v.getTag(R.id.tag_display)));
            intent.putExtra("url", String.valueOf(v.getTag(R.id.tag_url)));
            context.startActivity(intent);
        }
    };

    class ViewHolder {
        ImageView iv_add;
        ImageView iv_sample;
        ImageView iv_icon_center;
        TextView tv_return_reason;
        TextView tv_name_sample;
    }
}

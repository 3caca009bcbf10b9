/*
 * Fills a grid of photo slots, one per PictureMetadata, each sized to imgWidth wide at a 4:3
 * ratio. When a slot has no thumbnail bytes, orderId is above zero and orderFromFlag is not 1, a
 * slot in the first group of CurrentUserSPFUtil's group order is filled from ImageDao by its key.
 * The image id and thumbnail are saved back onto the metadata, so later redraws skip the lookup.
 * Filled slots show the picture with a left label, while empty ones show a centered icon and
 * caption picked by group. After setIsClickSubmit(true), empty slots get a red border, except
 * second-group slots whose order already has at least two appended images in OrderDao.
 */
package com.velrelin.remotedetetion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.ImageUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.TransUtil;

import java.util.List;

public class EditPhotosGridAdapter extends BaseAdapter {

    protected static final String TAG = "EditPhotosGridAdapter";
    public List<PictureMetadata> picturesStructureBeanList;

    public Context context;

    public LayoutInflater inflater;


    /**
     * Grid cell width in pixels; the image height is derived from it in getView.
     */
    private int imgWidth;

    /**
     * An orderFromFlag of 1, or an orderId of zero or less, turns off the ImageDao thumbnail
     * lookup in getView.
     */
    private int orderFromFlag, orderId;
    /**
     * When true, empty slots are checked for a red border.
     */
    private boolean isClickSubmit;

    public EditPhotosGridAdapter(Context context, int imgWidth, int orderId) {
        this.context = context;
        this.imgWidth = imgWidth;
        this.orderId = orderId;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOrderFromFlag(int orderFromFlag) {
        this.orderFromFlag = orderFromFlag;
    }

    public void setIsClickSubmit(boolean isClickSubmit) {
        this.isClickSubmit = isClickSubmit;
    }

    @Override
    public int getCount() {
        return picturesStructureBeanList == null ? 0
                : picturesStructureBeanList.size();
    }

    /*
     * 设置list
	 */
    public void setPicturesStructureList(
            List<PictureMetadata> picturesStructureBeanList) {
        this.picturesStructureBeanList = picturesStructureBeanList;
    }

    @Override
    public Object getItem(int position) {
        return picturesStructureBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_grid_image, null);

            holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.lin_left = (LinearLayout) convertView
                    .findViewById(R.id.lin_left);
            holder.tv_part_left = (TextView) convertView
                    .findViewById(R.id.tv_part_left);
            holder.lin_center = (LinearLayout) convertView
                    .findViewById(R.id.lin_center);
            holder.tv_part_center = (TextView) convertView
                    .findViewById(R.id.tv_part_center);
            holder.iv_add_center = (ImageView) convertView
                    .findViewById(R.id.iv_add_center);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Height is three quarters of the width using integer division, e.g. 240 gives 180 and 250
        // gives 187.
        ViewGroup.LayoutParams params = holder.iv_item.getLayoutParams();
        params.width = imgWidth;
        params.height = imgWidth * 3 / 4;
        holder.iv_item.setLayoutParams(params);

        PictureMetadata psBean = picturesStructureBeanList.get(position);
        String groupName = psBean.getGroup();
        String partName = psBean.getDisplay();
        String key = psBean.getKey();
        // This caption stays only for groups not matched in the empty-slot branch below, which
        // otherwise replaces it.
        holder.tv_part_center.setText(psBean.getDisplay());

        // The lookup runs only while no thumbnail is held, and it stores its result on psBean, so
        // each slot hits the database at most once while it has bytes.
        if (psBean.getBytes_thum() == null) {
            if ((orderFromFlag != 1) && orderId > 0) {
                if (groupName.equals(CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(0))) {

                    // Queried by the order id and the slot's key.
                    ImageBean imageBean = ImageDao.INSTANCE.getImageBeanByKey(orderId,
                            key);
                    psBean.setFillPicId(imageBean.getImageId());
                    psBean.setBytes_thum(imageBean.getThumbData());

                    LogUtil.i("adapter", " getImageBeanflag =" + orderFromFlag + " orderId =" + orderId + " groupName = " + groupName + " partName = " + partName + " getThumbData = " + imageBean.getThumbData());

                } else {
                    psBean.setBytes_thum(null);
                }
            } else {
                psBean.setBytes_thum(null);
            }
        }
        // After any lookup, the presence of thumbnail bytes decides between the filled and empty
        // layouts.
        if (psBean.getBytes_thum() != null) {

            holder.iv_item.setImageBitmap(ImageUtil.bytes2Bitmap(psBean.getBytes_thum()));
            holder.iv_item.setBackgroundResource(R.drawable.round_grey_border);

            holder.lin_center.setVisibility(View.GONE);
            holder.lin_left.setVisibility(View.VISIBLE);

            // The third group hides the left label, the second group shows the fixed 登记证 text, and
            // every other group shows the part name passed through newlineTranPartName.
            if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(2).equals(groupName)) {
                holder.tv_part_left.setVisibility(View.GONE);
            } else if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(1).equals(groupName)) {
                holder.tv_part_left.setText("登记证");
                holder.tv_part_left.setVisibility(View.VISIBLE);
            } else {
                holder.tv_part_left.setText(TransUtil.INSTANCE.newlineTranPartName(partName));
                holder.tv_part_left.setVisibility(View.VISIBLE);
            }
        } else {
            // The bitmap is cleared because a recycled row may still hold another slot's picture.
            holder.iv_item.setImageBitmap(null);

            holder.lin_center.setVisibility(View.VISIBLE);
            holder.lin_left.setVisibility(View.GONE);
            // The icon and caption depend on the group; for a group not at index 0, 1 or 2, the
            // earlier caption and the row's current icon are left as they are.
            if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(1).equals(groupName)) {
                holder.iv_add_center.setImageResource(R.mipmap.icon_camera);
                holder.tv_part_center.setText("登记证");
            } else if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(2).equals(groupName)) {

                holder.iv_add_center
                        .setImageResource(R.mipmap.icon_add_photo);
                holder.tv_part_center.setText("添加照片");
            } else if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(0).equals(groupName)) {

                holder.iv_add_center.setImageResource(R.mipmap.icon_camera);
                holder.tv_part_center.setText(TransUtil.INSTANCE.newlineTranPartName(partName));
            }

            // Missing photos are only marked after the submit flag has been set.
            if (isClickSubmit) {
                if (psBean.getBytes_thum() != null) {
                    holder.iv_item
                            .setBackgroundResource(R.drawable.round_grey_border);
                } else {
                    // Second-group slots count the order's appended images: two or more keep the
                    // grey border (e.g. 2 gives grey), while fewer give red (e.g. 1 gives red).
                    if (CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(1).equals(groupName)) {
                        List<ImageBean> list = OrderDao.INSTANCE.getAppendImagesThumByOrderId(orderId, groupName);

                        if (list.size() >= 2) {
                            holder.iv_item
                                    .setBackgroundResource(R.drawable.round_grey_border);

                        } else {
                            holder.iv_item
                                    .setBackgroundResource(R.drawable.round_red_border);

                        }
                    } else {
                        holder.iv_item
                                .setBackgroundResource(R.drawable.round_red_border);
                    }
                }
            } else {
                // Before submit, every empty slot is drawn with the neutral grey border.
                holder.iv_item
                        .setBackgroundResource(R.drawable.round_grey_border);

            }
        }

        return convertView;
    }

    /**
     * Caches the views of one inflated row so that recycled rows skip findViewById.
     */
    class ViewHolder {

        ImageView iv_item;

        LinearLayout lin_left;
        TextView tv_part_left;
        LinearLayout lin_center;
        ImageView iv_add_center;
        TextView tv_part_center;
    }

}

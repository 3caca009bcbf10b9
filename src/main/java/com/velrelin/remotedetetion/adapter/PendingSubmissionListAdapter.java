/*
 * Binds a list of orders as rows grouped under sticky headers, where each run of consecutive
 * orders with the same title name forms one group. getView shows one of two blocks in a single row
 * layout: returned and draft orders show sheet details and a picture, and every other status shows
 * an upload block with a progress bar and retry or close buttons. The retry and close handlers
 * write the new status through OrderDao and then ask PendingSubmitFragment to refresh.
 * notifyDataSetChanged rebuilds the header index (mPosID, mStickyPos, mStickyContents), so a list
 * passed to setDataList needs that call before header or section lookups reflect it.
 */
package com.velrelin.remotedetetion.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.fragment.PendingSubmitFragment;
import com.velrelin.remotedetetion.stickylistheaders.StickyListHeadersAdapter;
import com.velrelin.remotedetetion.upload.UploadThreadPoolExecutor;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.Global;
import com.velrelin.remotedetetion.util.ImageLoaderUtil;
import com.velrelin.remotedetetion.util.ImageUtil;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.ScreenTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 退回信息 适配器
 */
public class PendingSubmissionListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    protected static final String TAG = PendingSubmissionListAdapter.class.getSimpleName();
    /**
     * 父类活动
     */
    public Context activity;
    /**
     * 填充
     */
    public LayoutInflater inflater;
    /**
     * 数据集
     */
    private List<OrderBean> dataList;
    /**
     * Start position of each title run, with an extra leading 0; titles A, A, B give {0, 0, 2}.
     */
    private int[] mStickyPos;
    /**
     * Title of each run in list order; titles A, A, B give {A, B}.
     */
    private String[] mStickyContents;
    /**
     * Run number for each list position, counting from 1; titles A, A, B give [1, 1, 2], and these
     * values are the header ids.
     */
    private ArrayList<Integer> mPosID;
    /**
     * Colors and progress drawables are resolved once here and shared by every row, so bind code
     * only picks between them.
     */
    private int grey_color;
    private int red_color;
    private Drawable blue_progress, red_proress;
    /**
     * Quarter of the screen width, with height at three quarters of that; a 1080 px screen gives
     * 270 by 202.
     */
    private int imageWidth, imageHeight;
    private PendingSubmitFragment fragment;

    /**
     * Only swaps the reference; the header index stays stale until notifyDataSetChanged runs.
     */
    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    /**
     * Rebuilds the sticky header index on every change notification, after the base class has
     * notified its observers.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        initStickyList();
    }

    public PendingSubmissionListAdapter(Context activity, PendingSubmitFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
        grey_color = BaseApplication.getInstance().getResources().getColor(R.color.gray_text);
        red_color = BaseApplication.getInstance().getResources().getColor(R.color.red_theme);
        blue_progress = BaseApplication.getInstance().getResources().getDrawable(R.drawable.line_progress_blue);
        red_proress = BaseApplication.getInstance().getResources().getDrawable(R.drawable.line_progress_red);
        int screenWidth = ScreenTools.instance().getScreenWidth();
        imageWidth = screenWidth / 4;
        imageHeight = imageWidth * 3 / 4;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList == null ? 0 : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // BaseAdapter returns 0 unless getItemViewType is overridden, so one layout serves every
        // row and the value is only logged.
        final int currentType = getItemViewType(position);
        final OrderBean orderBean = dataList.get(position);
        // Views are recycled, so each status branch below resets visibility, colors and images
        // that an earlier row may have left behind.
        if (convertView == null) {
            LogUtil.i("TAG", "getView , currentType " + currentType);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_pending_submission, null);
            holder.iv_upload_left = (ImageView) convertView.findViewById(R.id.iv_upload_left);
            holder.tv_upload_status = (TextView) convertView.findViewById(R.id.tv_upload_status);
            holder.iv_upload_refresh = (LinearLayout) convertView.findViewById(R.id.iv_upload_refresh);
            holder.iv_upload_close = (LinearLayout) convertView.findViewById(R.id.iv_upload_close);
            holder.progress_upload = (ProgressBar) convertView.findViewById(R.id.progress_upload);

            holder.iv_left_car = (ImageView) convertView.findViewById(R.id.iv_left_car);
            holder.tv_sheetNo = (TextView) convertView.findViewById(R.id.tv_sheetNo);
            holder.tv_return_msg = (TextView) convertView.findViewById(R.id.tv_return_msg);
            holder.tv_return_time = (TextView) convertView.findViewById(R.id.tv_return_time);

            holder.layout_upload = (LinearLayout) convertView.findViewById(R.id.layout_upload);
            holder.layout_draft = (LinearLayout) convertView.findViewById(R.id.layout_draft);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // 状态：1 草稿箱，2 已退回，3 上传中，4 上传失败，5 上传成功
        if (orderBean.getStauts() == Global.ORDER_STATUS_RETURNED) {
            holder.layout_draft.setVisibility(View.VISIBLE);
            holder.layout_upload.setVisibility(View.GONE);
            holder.tv_return_msg.setTextColor(grey_color);
            holder.tv_return_time.setTextColor(red_color);
            holder.tv_sheetNo.setText("单号: " + orderBean.getBack_order_no());
            holder.tv_return_msg.setText("退回问题：" + orderBean.getBack_reason());
            holder.tv_return_time.setText("退回时间：" + orderBean.getBack_time());

            // URL is picture base, slash, back picture name, then the width query; base B, name
            // p.jpg and width 270 give B/p.jpg?imageView2/2/w/270.
            String pictureUrl = CurrentUserSPFUtil.INSTANCE.getPictureUrl() + "/" + orderBean.getBack_picture() + "?imageView2/2/w/" + imageWidth;
            holder.iv_left_car.setTag(pictureUrl);
            // A null or empty back picture name falls back to the default image instead of
            // requesting a URL that ends in a slash.
            if (((String) holder.iv_left_car.getTag()).equals(pictureUrl) && orderBean.getBack_picture() != null && orderBean.getBack_picture().length() > 0)
                ImageLoader.getInstance().displayImage(pictureUrl,
                        holder.iv_left_car,
                        ImageLoaderUtil.getImageOptions());
            else
                holder.iv_left_car.setImageResource(R.mipmap.defult_image); // 设置默认图片
        } else if (orderBean.getStauts() == Global.ORDER_STATUS_DRAFT) {
            holder.layout_draft.setVisibility(View.VISIBLE);
            holder.layout_upload.setVisibility(View.GONE);
            String sheetno,return_msg,return_time;
            // A positive server id marks a draft reopened from a returned server order, so the
            // return details are shown; a local-only draft shows its create and edit times, both
            // in grey.
            if (orderBean.getServerOrderId() > 0){
                sheetno = "" + orderBean.getBack_order_no();
                return_msg = "退回问题：" + orderBean.getBack_reason();
                return_time = "退回时间：" + orderBean.getBack_time();

                holder.tv_return_msg.setTextColor(grey_color);
                holder.tv_return_time.setTextColor(red_color);
            }else{
                sheetno = "暂无单号";
                return_msg = "创建时间："+orderBean.getCreateDate();
                return_time ="编辑时间："+orderBean.getUpdateDate();

                holder.tv_return_msg.setTextColor(grey_color);
                holder.tv_return_time.setTextColor(grey_color);
            }

            holder.tv_sheetNo.setText(sheetno);
            holder.tv_return_msg.setText(return_msg);
            holder.tv_return_time.setText(return_time);

            // The tag is cleared because this row shows a local thumbnail rather than a URL.
            holder.iv_left_car.setTag("");
            // The thumbnail is looked up by local order id, and img is dereferenced directly, so
            // the DAO must return an object for each draft order.
            ImageBean img = OrderDao.INSTANCE.getImageThumByOrderId(orderBean.getOrderId());
            byte[] thumbData = img.getThumbData();
            if (thumbData != null)
                holder.iv_left_car.setImageBitmap(ImageUtil.bytes2Bitmap(thumbData));
            else
                holder.iv_left_car.setImageResource(R.mipmap.defult_image); // 设置默认图片
        } else {
            holder.layout_draft.setVisibility(View.GONE);
            holder.layout_upload.setVisibility(View.VISIBLE);
            String uploadStauts;
            // Failed uploads get a red bar with retry and close; successful ones hide both buttons
            // with INVISIBLE so the layout keeps their space; any other status is treated as still
            // uploading and keeps close available.
            if (orderBean.getStauts() == Global.ORDER_STATUS_UPLAD_FAIL) {
                uploadStauts = "上传失败";
                holder.progress_upload.setProgressDrawable(red_proress);
                holder.iv_upload_refresh.setVisibility(View.VISIBLE);
                holder.iv_upload_close.setVisibility(View.VISIBLE);
            } else if (orderBean.getStauts() == Global.ORDER_STATUS_UPLAD_SUCCES) {
                uploadStauts = "上传成功";
                holder.progress_upload.setProgressDrawable(blue_progress);
                holder.iv_upload_refresh.setVisibility(View.INVISIBLE);
                holder.iv_upload_close.setVisibility(View.INVISIBLE);
            } else {
                uploadStauts = "上传中";
                holder.progress_upload.setProgressDrawable(blue_progress);
                holder.iv_upload_refresh.setVisibility(View.INVISIBLE);
                holder.iv_upload_close.setVisibility(View.VISIBLE);
            }
            holder.tv_upload_status.setText(uploadStauts);
            holder.iv_upload_refresh.setTag(holder.tv_upload_status);
            // Listeners are re-created on each bind and capture this row's orderBean, so a
            // recycled view always acts on the order it currently shows.
            holder.iv_upload_refresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // The in-memory status, the stored status and the upload flag are updated
                    // first, then the row is redrawn and the upload is resumed.
                    orderBean.setStauts(Global.ORDER_STATUS_UPLADING);
                    OrderDao.INSTANCE.updateOrderStatus(orderBean.getOrderId(), Global.ORDER_STATUS_UPLADING);
                    OrderDao.INSTANCE.updateOrderUploadStatus(orderBean.getOrderId(), 1);
                    fragment.refreshOrderItemView(orderBean.getOrderId());
                    UploadThreadPoolExecutor.INSTANCE.resumeOrderUpload(orderBean.getOrderId());
                }
            });
            // Closing changes the title name along with the status, which moves the order into
            // another header group once the fragment reloads the list.
            holder.iv_upload_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 如果是在线工单就要显示已退回，如果是未上传 要回到草稿箱
                    if (orderBean.getServerOrderId() > 0) {
                        orderBean.setStauts(Global.ORDER_STATUS_RETURNED);
                        orderBean.setTitleName("已退回");
                        OrderDao.INSTANCE.updateOrderStatus(orderBean.getOrderId(), Global.ORDER_STATUS_RETURNED);
                        fragment.updateUploadAndBack();
                    } else {
                        orderBean.setStauts(Global.ORDER_STATUS_DRAFT);
                        orderBean.setTitleName("草稿箱");
                        OrderDao.INSTANCE.updateOrderStatus(orderBean.getOrderId(), Global.ORDER_STATUS_DRAFT);
                        fragment.updateDraftAndUpLoad();
                    }
                }
            });

            ImageBean img = OrderDao.INSTANCE.getImageThumByOrderId(orderBean.getOrderId());
            // Server orders load a remote picture, while local-only orders show the stored
            // thumbnail.
            if (orderBean.getServerOrderId() > 0) {
                // The URL asks for half the thumbnail width, for example 270 → 135.
                String pictureUrl = CurrentUserSPFUtil.INSTANCE.getPictureUrl() + "/" + orderBean.getBack_picture() + "?imageView2/2/w/" + imageWidth / 2;
                LogUtil.i("", "pictureUrl= " + pictureUrl + orderBean.getServerOrderId());
                holder.iv_upload_left.setTag(pictureUrl);
                if (((String) holder.iv_upload_left.getTag()).equals(pictureUrl) && orderBean.getBack_picture() != null && orderBean.getBack_picture().length() > 0)
                    ImageLoader.getInstance().displayImage(pictureUrl,
                            holder.iv_upload_left,
                            ImageLoaderUtil.getImageOptions());
                else
                    holder.iv_upload_left.setImageResource(R.mipmap.defult_image); // 设置默认图片
            } else {
                if (img.getThumbData() != null)
                    holder.iv_upload_left.setImageBitmap(ImageUtil.bytes2Bitmap(img.getThumbData()));
                else
                    holder.iv_upload_left.setImageResource(R.mipmap.defult_image); // 设置默认图片
            }
            // Progress is set for every upload status, so a failed or finished order keeps the
            // value it last reached.
            holder.progress_upload.setProgress(orderBean.getProgress());
        }
        return convertView;
    }


    /**
     * Caches the child views of one item_pending_submission row; the upload and draft blocks share
     * this holder.
     */
    class ViewHolder {
        ImageView iv_upload_left;
        ProgressBar progress_upload;
        TextView tv_upload_status;
        LinearLayout iv_upload_refresh;
        LinearLayout iv_upload_close;

        ImageView iv_left_car; // 退回，草稿箱
        TextView tv_sheetNo; // 单号
        TextView tv_return_msg; // 退回问题；创建时间
        TextView tv_return_time; // 退回时间；编辑时间

        LinearLayout layout_draft, layout_upload;
    }

    /**
     * Caches the title view of one sticky header.
     */
    class ViewHolderGroup {
        TextView tv_title;
    }

    /**
     * Walks dataList once, opening a new run whenever the title differs from the previous row's
     * title. Trace for titles A, A, B: i=0 opens run 1 and adds 0, i=1 stays in run 1, i=2 opens
     * run 2 and adds 2, giving mPosID [1, 1, 2], mStickyPos {0, 0, 2} and mStickyContents {A, B}.
     */
    private void initStickyList() {
        if (mPosID != null)
            mPosID = null;
        if (mStickyContents != null)
            mStickyContents = null;
        if (mStickyPos != null)
            mStickyPos = null;
        mPosID = new ArrayList<Integer>();
        ArrayList<Integer> mStickyPosTemp = new ArrayList<Integer>();

        String lastSticky = null;// 用来存储前一个sticky的值
        ArrayList<String> mStickyList = new ArrayList<String>();

        // Seeded with 0 before the loop, so the first run's start is stored twice.
        mStickyPosTemp.add(0);
        try {
            OrderBean order;
            int pos = 0;
            // A null dataList throws here, inside the try, leaving mPosID empty and both arrays
            // null.
            for (int i = 0; i < dataList.size(); i++) {
                order = dataList.get(i);
                String current = order.getTitleName();
                // The title is the receiver of equals, so a null title throws and the catch leaves
                // the arrays unset.
                if (!current.equals(lastSticky)) {
                    mStickyList.add(current);

                    mStickyPosTemp.add(i);
                    pos++;
                }
                mPosID.add(pos);
                lastSticky = current;
            }

            mStickyPos = new int[mStickyPosTemp.size()];
            for (int i = 0; i < mStickyPosTemp.size(); i++) {
                mStickyPos[i] = mStickyPosTemp.get(i);
            }

            mStickyContents = new String[mStickyList.size()];
            for (int i = 0; i < mStickyList.size(); i++) {
                mStickyContents[i] = mStickyList.get(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Header for a position shows that order's title name; the title is hidden when it is null or
     * equals 上传.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null) {
            holder = new ViewHolderGroup();
            convertView = inflater.inflate(R.layout.item_pending_title, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else
            holder = (ViewHolderGroup) convertView.getTag();
        // Any exception, such as a position past the end of the list, leaves the recycled header
        // view as it was.
        try {
            OrderBean order = dataList.get(position);
            holder.tv_title.setText(order.getTitleName());
            if (order.getTitleName() != null && !order.getTitleName().equals("上传"))
                holder.tv_title.setVisibility(View.VISIBLE);
            else
                holder.tv_title.setVisibility(View.GONE);
        } catch (Exception e) {

        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Returns the run number, so rows that share an id fall under one header; -1 is returned
        // before the first rebuild or past the indexed positions.
        return mPosID != null && mPosID.size() > position ? mPosID.get(position) : -1;
    }

    @Override
    public Object[] getSections() {
        // Null until notifyDataSetChanged has rebuilt the index at least once.
        return mStickyContents;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // An out-of-range section is clamped; with {0, 0, 2}, section 5 maps to index 2 and gives
        // position 2, and section -1 gives position 0.
        if (mStickyPos.length == 0)
            return 0;
        if (sectionIndex >= mStickyPos.length)
            sectionIndex = mStickyPos.length - 1;
        else if (sectionIndex < 0)
            sectionIndex = 0;
        return mStickyPos[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the index of the first start greater than the position, minus one; with {0, 0,
        // 2}, position 1 gives 1, and position 2 falls through to the last index, 2.
        for (int i = 0; i < mStickyPos.length; i++) {
            if (position < mStickyPos[i])
                return i - 1;
        }
        return mStickyPos.length - 1;
    }

}

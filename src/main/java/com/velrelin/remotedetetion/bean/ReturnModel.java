/*
 * Pairs a section title with the PicturesBean list shown under it, which is the list
 * ReturnHistoryGridAdapter takes for one group's grid.
 */
package com.velrelin.remotedetetion.bean;

import java.util.List;

/**
 * 历史照片的一个分组：标题及其图片
 */
public class ReturnModel {
    private String title;
    private List<PicturesBean> returnImages;

    public ReturnModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PicturesBean> getReturnImages() {
        return returnImages;
    }

    public void setReturnImages(List<PicturesBean> returnImages) {
        this.returnImages = returnImages;
    }
}

/*
 * Order detail as received from the server, for both returned and submitted orders: number,
 * reasons, valuations, status, photos to retake and all photos. Money and status arrive as
 * strings, so callers parse them or compare them as text.
 */
package com.velrelin.remotedetetion.bean;

import java.util.List;

/**
 * 订单详情(退回订单、已提交订单)
 */
public class ReturnedDataBean {
    private String order_no;
    /**
     * 主要原因
     */
    private String main_reason;
    /**
     * 估值(元)
     */
    private String valuation;
    private String remark;
    /**
     * "1"已评估 "2"失败
     */
    private String status;
    /**
     * 报告估值(元)
     */
    private String report_valuation;
    /**
     * 需要重拍的照片
     */
    private List<ReturnImageBean> backreason;
    /**
     * 订单的全部照片
     */
    private List<PicturesBean> pictures;

    public ReturnedDataBean() {
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getMain_reason() {
        return main_reason;
    }

    public void setMain_reason(String main_reason) {
        this.main_reason = main_reason;
    }

    public String getValuation() {
        return valuation;
    }

    public void setValuation(String valuation) {
        this.valuation = valuation;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Compare with "1".equals(status) rather than ==. Any other value, null included, matches
     * neither documented state.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReport_valuation() {
        return report_valuation;
    }

    public void setReport_valuation(String report_valuation) {
        this.report_valuation = report_valuation;
    }

    /**
     * Returns the list itself, not a copy. Nothing substitutes an empty list, so it is null when
     * never set.
     */
    public List<ReturnImageBean> getBackreason() {
        return backreason;
    }

    public void setBackreason(List<ReturnImageBean> backreason) {
        this.backreason = backreason;
    }

    public List<PicturesBean> getPictures() {
        return pictures;
    }

    public void setPictures(List<PicturesBean> pictures) {
        this.pictures = pictures;
    }
}

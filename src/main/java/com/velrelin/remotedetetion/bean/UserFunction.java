/*
 * Describes one entry in a function list: its name, icon resource id, and flags for whether it
 * sits in the top bar and has a bottom gap.
 */
package com.velrelin.remotedetetion.bean;

public class UserFunction {
    /**
     * 功能名称
     */
    private String functionName;
    /**
     * 是否顶部功能栏
     */
    private boolean isTop;
    /**
     * 图标资源
     */
    private int icon_res_id;
    /**
     * 是否有底部间隔
     */
    private boolean isBottom;

    public UserFunction() {
    }

    /**
     * The order of the parameters differs from the order of the fields: name, icon id, isTop, then
     * isBottom.
     */
    public UserFunction(String functionName, int icon_res_id, boolean isTop, boolean isBottom) {
        this.functionName = functionName;
        this.isBottom = isBottom;
        this.isTop = isTop;
        this.icon_res_id = icon_res_id;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean bottom) {
        isBottom = bottom;
    }

    public int getIcon_res_id() {
        return icon_res_id;
    }

    public void setIcon_res_id(int icon_res_id) {
        this.icon_res_id = icon_res_id;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * The accessors for isTop and isBottom follow the boolean bean pattern, isX and setX.
     */
    public void setTop(boolean top) {
        isTop = top;
    }
}

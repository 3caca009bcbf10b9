/*
 * Breaks a part name before its first bracket so it can show on two lines, checking ASCII "("
 * before full-width "（".
 */
package com.velrelin.remotedetetion.util;

public enum TransUtil {

    INSTANCE;

    /*
     * 在partName的第一个括号前插入换行
     */
    public String newlineTranPartName(String partName){
        String tranPart = (partName == null) ? "" : partName;
        if( partName != null ){
            if( partName.contains("(")){
                // "Door(L)" becomes "Door\n(L)"; only the first bracket moves, and null gives "".
                tranPart = tranPart.replaceFirst("\\(","\n(");
            }else if( partName.contains("（")){
                tranPart = tranPart.replaceFirst("（","\n（");
            }
        }
        return tranPart;
    }
}

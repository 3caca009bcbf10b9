/*
 * A no-op TimerTask that only stores an int tag from its constructor.
 */
package com.velrelin.remotedetetion.camera;

import java.util.TimerTask;

public class CanncelableTimer extends TimerTask{
    protected int tag;
    //记录具体的标识（原因），暂时不使用
    CanncelableTimer(int tag) {
        this.tag=tag;
    }
    @Override
    public void run() {
    }
}

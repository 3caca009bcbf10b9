/*
 * Shares one java.util.Timer, created when the enum loads, through the INSATNCE constant.
 */
package com.velrelin.remotedetetion.util;

import java.util.Timer;

public enum TimerUtil{
	INSATNCE(new Timer());

	private Timer timer;

	TimerUtil(Timer timer){
		this.timer = timer;
	}

	public Timer getTimer(){
		return timer;
	}
}

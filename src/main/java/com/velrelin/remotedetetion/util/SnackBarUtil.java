/*
 * Shows a long Snackbar with the given text, reusing one static instance but making a new one
 * while the current one is still on screen.
 */
package com.velrelin.remotedetetion.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackBarUtil {

	public static Snackbar snackbar;

	public static void show(String msg){

		if( snackbar == null ){
			snackbar = Snackbar.make(getSnackbarView(),msg,Snackbar.LENGTH_LONG);
		}

		if( snackbar.isShown() ){
			snackbar.dismiss();
			snackbar = Snackbar.make(getSnackbarView(),msg,Snackbar.LENGTH_LONG);
		}

		snackbar.setText(msg);
		snackbar.show();
	}

	public static View getSnackbarView(){
		return null;
	}
}

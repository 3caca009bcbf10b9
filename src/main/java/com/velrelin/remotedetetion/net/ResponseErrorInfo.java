/*
 * Holds the details of a failed network call: the HTTP code, business server_code, message,
 * exception and the okhttp Call, plus whether it was built on the main thread. getError turns
 * these into display text, and an exception takes priority over the codes.
 */
package com.velrelin.remotedetetion.net;

import android.os.Looper;

import okhttp3.Call;

public class ResponseErrorInfo {
	private String error;//错误显示的文本信息
	private Exception e;//异常信息
	private int code ;//返回错误代码
	private String msg;//返回错误信息
	private Call call;
	private boolean isOnUIThread;
	/**
	 * 业务返回码
	 */
	private int server_code;
	ResponseErrorInfo(int server_code,int code,String msg,Exception e,Call call){
		this.server_code = server_code;
		this.code = code;
		this.e = e;
		this.call = call;
		this.msg = msg;
		// Compares the constructing thread with the main looper's thread, so isOnUIThread reflects
		// where the failure was reported, not where the request ran.
		if(Thread.currentThread()== Looper.getMainLooper().getThread()){
			isOnUIThread=true;
		}else{
			isOnUIThread=false;
		}
	}

	public String getError() {
		// Picks the text by the first character of the code's decimal form: 404 gives the "4"
		// branch and 500 the "5" branch. A code such as 302, 0 or -1 matches no branch, so the
		// method returns whatever error already holds, which is null unless setError was called.
		if(e!=null){
			error = "无法连接到远程服务器";
		}else{
			String codeText = ""+code;
			if(codeText!=null&&codeText.startsWith("4")){
				error="不可接受的请求:"+code + " 业务server_code" + server_code;
			}else if(codeText!=null&&codeText.startsWith("5")){
				error="服务器出现错误:"+code + " 业务server_code" + server_code;
			}else if(codeText!=null&&codeText.startsWith("2")){
				error="操作未被正常处理:"+code + " 业务server_code" + server_code;
			}
		}
		return error;
	}
	public Exception getE() {
		return e;
	}
	public void setE(Exception e) {
		this.e = e;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setError(String error) {
		this.error = error;
	}
	public Call getCall() {
		return call;
	}
	public void setCall(Call call) {
		this.call = call;
	}

	public boolean isOnUIThread() {
		return isOnUIThread;
	}

	public void setOnUIThread(boolean onUIThread) {
		isOnUIThread = onUIThread;
	}

	public int getServer_code() {
		return server_code;
	}

	public void setServer_code(int server_code) {
		this.server_code = server_code;
	}
}

/*
 * Checks a server-supplied version description against the running app's version. That description
 * is a JSON string stored by CurrentUserSPFUtil. When the two versions differ, it takes the user
 * from a prompt dialog to a progress dialog and a background download, then opens the package
 * installer. Each call parses the stored JSON again through BaseParser instead of keeping a parsed
 * copy. The dialogs, the download thread and the install step share the enum's context, handler,
 * apk_name and cancel flag. updateVersionDialog must therefore set the context before the download
 * dialog creates the handler that the worker thread posts to.
 */
package com.velrelin.remotedetetion.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.bean.AppUpdateBean;
import com.velrelin.remotedetetion.customview.CustomAlertDialog;
import com.velrelin.remotedetetion.parse.BaseParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public enum AppUpdateUtil {
    INSTANCE;
    /**
     * These are message codes sent in Message.what from the download thread to the handler. arg1
     * carries the percentage while loading, and -1 on failure.
     */
    private static final int load_fail = 2;// 下载失败
    private static final int load_success = 1;// 下载成功
    private static final int loading = 0;// 下载中
    /**
     * A new handler is created for each download dialog, on the thread that shows it, so
     * handleMessage updates the progress bar and dialogs there. sendMsg assumes this field is
     * already set.
     */
    private Handler handler;// 消息处理
    /**
     * Set by the download thread from the last path segment of the served URL, and read later by
     * install to find the saved file.
     */
    private String apk_name;// 得到网络下载的apk名字
    private Context context;// 上下文
    /**
     * Written from the dialog button and read by the download thread, hence volatile. It is reset
     * to false at the start of every download.
     */
    private volatile boolean isCancle=false;//取消更新
    private Runnable runnable;

    /**
     * Compares by string equality only, so any server version that differs from the current one,
     * higher or lower, counts as new. A missing or unparsable stored JSON gives false.
     */
    public boolean haveNewVersion() {
        String server_version = getServerVersion();
        if (server_version == null) {// 服务器版本版本号获取失败
            return false;
        }
        if (server_version.equals(BaseApplication.getInstance()
                .getCurrentVersion())) { // 已是最新版本
            return false;
        }
        return true;
    }



    /**
     * Unlike checkVersion, this stays silent when nothing is new and drops any exception from
     * building the dialog.
     */
    public void checkVersionFirstIn(Context context) {
        this.context = context;
        if (haveNewVersion())
            try {
                updateVersionDialog(context);
            } catch (Exception e) { // 异常处理
            }
    }

    public void checkVersion(Context context) {

        if (haveNewVersion()) {
            updateVersionDialog(context);
        } else {
            // This toast appears only for a manual check, when the versions match or the server
            // version is unavailable.
            Toast.makeText(context, "已经是最新版本啦！", Toast.LENGTH_LONG).show();
        }
    }

    // 发现新版本提示对话框
    public void updateVersionDialog(Context context) {
        // Stored because the download dialog, the handler's toast and install all use this context
        // after this method returns.
        this.context = context;
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                context);
        // getServerVersion parses the stored JSON again, so the title shows whatever is stored
        // when the dialog is built.
        builder.setTitle("发现新版本" + getServerVersion());
        builder.setMessage(getUpdateContent());
        builder.setPositiveButton("立即更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        downLoadProgressDialog();
                    }
                });
        builder.setNegativeButton("稍后提醒我",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    // 下载新版本对话框(有进度条)
    public void downLoadProgressDialog() {
		// Cleared before the new thread starts, so a cancel from an earlier download does not stop
		// this one.
		isCancle=false;
        // 下载进度布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.load_progressbar, null);
        // 进度条
        final ProgressBar progressBar = (ProgressBar) view
                .findViewById(R.id.progressbar);
        // 创建对话框
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                context);
        builder.setTitle("正在更新");// 进度更新，让用户等待，退出取消下载
        builder.setMessage(view);
        // A Handler built with no Looper argument binds to the current thread's looper, which is
        // why this method has to run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    case loading:
                        progressBar.setProgress(msg.arg1);// 设置进度条

                        break;
                    case load_success:
                        // On success the dialog closes and the installer opens the file named by
                        // apk_name.
                        builder.dismiss();
                        install();
                        break;
                    case load_fail:
                        builder.dismiss();
                        Toast.makeText(context, "下载出现错误，请检查网络后重试",
                                Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
        // Dismissing only hides the dialog; the download thread keeps running and still calls
        // install on success.
        builder.setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The worker reads this flag on each chunk, so after a cancel it stops writing,
                // skips the success message and deletes the partial file.
                isCancle=true;
                handler.removeCallbacks(runnable);

            }
        });

        builder.show();
        // Must come after the handler is assigned above, since the started thread sends messages
        // through it at once.
        loadNewApk();
    }

    // 版本更新时的内容(一组)
    public String getUpdateContent() {
        // 服务器返回的是一段JSON
        String serverAppversion = CurrentUserSPFUtil.INSTANCE
                .getServerAppVersion();
        String content = null;
        // Returns null when nothing is stored, parsing fails or the content list is empty.
        // Otherwise it joins the entries with CRLF, e.g. ["Fix crash", "New map"] becomes "Fix
        // crash\r\nNew map".
        if (serverAppversion != null) {// 保证获取版本一定是正确的
            AppUpdateBean parseUpdateBean = BaseParser
                    .parseUpdateBean(serverAppversion);
            if (parseUpdateBean != null) {
                ArrayList<String> updateContent = parseUpdateBean.getContent();
                if (updateContent != null && updateContent.size() > 0) {
                    for (int i = 0; i < updateContent.size(); i++) {
                        if (i != 0)
                            content = content + "\r\n" + updateContent.get(i);
                        else
                            content = updateContent.get(i);
                    }
                }
            }
        }
        LogUtil.logger("update", "版本升级content:" + content);
        return content;
    }

    // 服务器端版本号
    public String getServerVersion() {

        String serverAppversion = CurrentUserSPFUtil.INSTANCE
                .getServerAppVersion();// 服务器返回的是一段JSON

        if (serverAppversion != null) {
            AppUpdateBean bean = BaseParser.parseUpdateBean(serverAppversion);
            if (bean == null) {
                return null;
            }
            LogUtil.logger("update", "版本信息：" + bean.getVersion());
            return bean.getVersion();
        }
        return null;
    }

    /**
     * Reads the same stored JSON as the other getters and returns the download address. It returns
     * null when nothing is stored or the JSON fails to parse.
     */
    public static String getDownloadUrl() {
        String serverAppversion = CurrentUserSPFUtil.INSTANCE
                .getServerAppVersion();// 服务器返回的是一段JSON

        if (serverAppversion != null) {
            AppUpdateBean bean = BaseParser.parseUpdateBean(serverAppversion);
            if (bean == null) {
                return null;
            }
            return bean.getDownloadurl();
        }
        return null;
    }

    private void loadNewApk() {

        // Runs off the UI thread and reports each outcome through sendMsg. The exception is the
        // early return when no download URL is stored, where no message is sent.
        runnable=new Runnable() {
            @Override
            public void run() {

                URL url = null;
                try {
                    String loadurl = getDownloadUrl();
                    if (loadurl == null) {
                        return;
                    }
                    url = new URL(loadurl);
                } catch (MalformedURLException e) {

                    e.printStackTrace();
                }
                InputStream is = null;
                HttpURLConnection conn = null;
                int fileLength = 0;

                try {
                    conn = (HttpURLConnection) url.openConnection();
                    is = conn.getInputStream();
                    // Only a 200 response records the length and the name. Any other code, or an
                    // exception, leaves fileLength at 0, which is then reported as a failure.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        fileLength = conn.getContentLength();
                        // The saved name is the text after the last slash of the URL's file part,
                        // e.g. "/files/app-2.apk" gives "app-2.apk".
                        String urlfile = conn.getURL().getFile();
                        int index = urlfile.lastIndexOf('/') + 1;

                        apk_name = urlfile.substring(index);// 服务器端下载apk文件的名字
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // A missing or non-positive Content-Length counts as a failure, so a server that
                // sends no length never gets past this point.
                if (fileLength < 1) {
                    sendMsg(load_fail, -1);// 下载失败
                } else {

                    File dir = new File(Global.APK_PATH);// 保存NewApk路径,如果不存在则创建
                    if (!dir.exists())
                        dir.mkdirs();
                    File file = new File(Global.APK_PATH, apk_name);
                    try {

                        file.createNewFile();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    FileOutputStream fos = null;
                    try {

                        fos = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }
                    // 以下是下载
                    byte[] buf = new byte[1024];// 每次下载1k字节
                    float length = 0;
                    int len = 0;

                    sendMsg(loading, 0);
                    try {

                        // Checked before reading starts and again for every 1 KB chunk, so a
                        // cancel takes effect at the next chunk.
                        if (!isCancle) {
                            // 取消后继续读完输入流，但不再写入文件
                            while ((len = is.read(buf)) != -1) {
                                if (!isCancle) {
                                    fos.write(buf, 0, len);
                                    length += len;
                                    // The percentage is bytes written so far over Content-Length,
                                    // e.g. 512 of 2048 bytes gives 25. One message is posted per
                                    // chunk.
                                    sendMsg(loading, (int) (100 * length / (float) fileLength));

                                    Log.e("sendMsg", 100 * length / (float) fileLength + "");
                                }
                            }
                        }
                        fos.flush();
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {

                        try {

                            fos.close();
                            is.close();
                        } catch (IOException e) {

                            e.printStackTrace();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                    // Success requires the written size to equal Content-Length exactly. A short
                    // file sends a failure and is removed.
                    if(!isCancle){
                        if (file.length() == fileLength) {

                            sendMsg(load_success, 100);
                        } else {

                            sendMsg(load_fail, -1);
                            deleteFile(file);
                        }
                    }
                    // Also reached after a cancel, where the shorter partial file is deleted
                    // without any message.
                    if (file.length() != fileLength)
                        deleteFile(file);
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    // 发送消息到更新主线程
    private void sendMsg(int what, int intProgress) {

        // obtainMessage takes a pooled Message already bound to the handler. This runs on the
        // worker thread, and the message is delivered on the handler's thread.
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = intProgress;
        handler.sendMessage(message);
    }

    // 删除临时Apk文件
    private void deleteFile(File file) {

        try {

            file.delete();
        } catch (Exception e) {

            // 异常处理
        }
    }

    // 判断是否已经下载了新版本
    private boolean NewApkIsExist() {

        // Returns true only when a non-empty file named apk_name exists in the download directory.
        // A zero-length file is deleted and counts as absent.
        boolean flag = false;
        File dir = new File(Global.APK_PATH);// 保存NewApk路径,如果不存在则创建
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(Global.APK_PATH, apk_name);
        if (file.exists()) {

            if (file.length() > 0) {
                flag = true;
            } else {
                file.delete();
            }
        }
        return flag;
    }

    // 安装新版本
    private void install() {

        // Opens the saved archive with the package-archive MIME type so the system installer
        // handles it. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an
        // Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Global.APK_PATH, apk_name)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}

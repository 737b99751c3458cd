/*
 * Downloads an APK in a started service and installs it, showing progress in a notification.
 * onStartCommand reads "download_url" and "app_version", creates the "update_notification" channel
 * on Android O and above, and enqueues a Retrofit download. The download's progress listener calls
 * updateProgress, and the response callback saves the body to a file on a new thread.
 * updateProgress throttles progress into messages for a main-looper handler: what 0 redraws the
 * progress bar, and 1 shows completion and starts installation. Message 2, sent two seconds after
 * message 1, cancels the notification and stops the service.
 */
package com.garlavo.liudao.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.garlavo.liudao.R;
import com.garlavo.liudao.http.DownloadServiceFactory;
import com.renvafen.utils.AppUtil;
import com.renvafen.utils.LogHelper;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpdateService extends Service {
    /**
     * Assigned to this service in onStartCommand; the handler and saveApk both read it, so neither
     * may run before a start command has arrived.
     */
    private Context context;
    /**
     * Written by saveApk on the worker thread and read by message 1 for installation; it stays
     * null if saving failed before the file name was built.
     */
    private String apkPath;
    private NotificationManager notificationManager;
    /**
     * totalBytes holds the latest contentLength for the percentage; lastNotifiedBytes is the byte
     * count at the last posted progress message, used to limit updates to one per 100,000 bytes.
     */
    private long lastNotifiedBytes, totalBytes;

    /**
     * Vibration timings in milliseconds for the O+ channel, in setVibrationPattern's off/on order:
     * wait 0, vibrate 180, pause 80, vibrate 120.
     */
    private static final long[] VIBRATION_PATTERN = {0, 180, 80, 120};
    /**
     * Bound to the main looper, so notification updates, installation and stopSelf run on the main
     * thread whatever thread calls updateProgress.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public static ChangeQuickRedirect changeQuickRedirect;
        @Override
        public void handleMessage(Message msg) {
            if (PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 2548, new Class[]{Message.class}, Void.TYPE).isSupported) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //更新进度
                    long downloadBytes = (Long) msg.obj;

                    // Integer percent; for 250,000 of 1,000,000 bytes, 250000f / 1000000 * 100 =
                    // 25. A zero total shows 0 instead of producing NaN or Infinity from the float
                    // division.
                    int progress = totalBytes == 0 ? 0 : (int) ((float) downloadBytes / totalBytes * 100);
                    Notification notification = new NotificationCompat.Builder(context, "update_notification")
                            .setSmallIcon(R.drawable.ic_launcher)//设置通知图标
                            .setContentTitle("App更新")//设置通知标题
                            .setContentText(getString(R.string.app_name) + "正在下载")//设置通知内容
                            .setAutoCancel(false)//用户触摸时不自动关闭
                            .setPriority(NotificationCompat.PRIORITY_MAX)//设置该通知优先级
                            .setProgress(100, progress, false)
                            .build();
                    // All three stages use id 5526, so each notify replaces the previous
                    // notification and case 2 cancels that same one.
                    notificationManager.notify(5526, notification);
                    break;
                case 1:
                    //下载完成 提示安装
                    Notification notificationComplete = new NotificationCompat.Builder(context, "update_notification")
                            .setSmallIcon(R.drawable.ic_launcher)//设置通知图标
                            .setContentTitle("下载完成")//设置通知标题
                            .setContentText(getString(R.string.app_name) + "正在安装")//设置通知内容
                            .setProgress(100, 100, false)
                            .build();
                    notificationManager.notify(5526, notificationComplete);

                    AppUtil.installApk(context, apkPath);
                    // After handing apkPath to AppUtil.installApk, message 2 is scheduled two
                    // seconds later to remove the notification and stop the service.
                    sendEmptyMessageDelayed(2, 2000);
                    break;
                case 2:
                    //取消通知并停止服务
                    notificationManager.cancel(5526);
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * 下载apk文件
     *
     * @param url     下载地址
     * @param version 版本
     */
    private void downloadApk(String url, String version) {
        if (PatchProxy.proxy(new Object[]{url, version}, this, changeQuickRedirect, false, 2544, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // create2 receives the listener that forwards progress to updateProgress; enqueue runs the
        // call asynchronously and delivers the outcome to DownloadCallback, which carries the
        // version for the file name.
        DownloadServiceFactory.create2(new DownloadProgressListener(this)).download(url).enqueue(new DownloadCallback(version));
    }

    /**
     * 下载回调，响应后在子线程保存apk文件
     */
    final class DownloadCallback implements Callback<ResponseBody> {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Version string from the start intent, used only to build the saved file's name.
         */
        private final String version;

        DownloadCallback(String version) {
            this.version = version;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 2549, new Class[]{Call.class, Response.class}, Void.TYPE).isSupported) {
                return;
            }
            // The body is streamed to disk on a new thread because Retrofit on Android delivers
            // onResponse on the main thread by default, where blocking file I/O must not run.
            new Thread(new SaveApkTask(this, response, version)).start();
        }
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (PatchProxy.proxy(new Object[]{call, t}, this, changeQuickRedirect, false, 2550, new Class[]{Call.class, Throwable.class}, Void.TYPE).isSupported) {
                return;
            }
            // Nothing is done beyond printing: the notification and the service are left as they
            // are.
            t.printStackTrace();
        }

        final void saveApk(Response response, String version) {
            if (PatchProxy.proxy(new Object[]{response, version}, this, changeQuickRedirect, false, 2551, new Class[]{Response.class, String.class}, Void.TYPE).isSupported) {
                return;
            }

            try {
                // Retrofit's body() is null for a non-2xx response, so byteStream then throws
                // NullPointerException, which the catch below prints.
                InputStream inputStream = ((ResponseBody) response.body()).byteStream();

                // Files go into an apk folder under the app's external cache dir;
                // getExternalCacheDir returns null when external storage is unavailable, which
                // throws here and is caught.
                File dir = new File(context.getExternalCacheDir().getPath() + "/apk");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // For example, version "2.1.0" gives liudao_v2.1.0.apk; a null version gives
                // liudao_vnull.apk.
                File apkFile = new File(dir,
                        String.format(Locale.getDefault(), "%s_v%s.apk", "liudao", version));
                // An earlier download of the same version is deleted so the stream writes a fresh
                // file.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                // Set before the copy starts, so message 1 can locate the file.
                apkPath = apkFile.getPath();

                FileOutputStream fileOut = new FileOutputStream(apkFile);//输出流
                BufferedInputStream bufIn = new BufferedInputStream(inputStream);//输入流缓存区
                byte[] buffers = new byte[1024];//缓存大小
                int n;//本次读取字节数
                // Copies in 1,024-byte chunks until read returns -1 at end of stream; n can be
                // smaller than the buffer, so only the first n bytes of each read are written.
                while ((n = bufIn.read(buffers)) != -1) {
                    fileOut.write(buffers, 0, n);//写入文件
                    fileOut.flush();
                }
                fileOut.close();
                bufIn.close();
                inputStream.close();//关闭流
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    final void updateProgress(long bytesRead, long contentLength, boolean done) {
        if (PatchProxy.proxy(new Object[]{new Long(bytesRead), new Long(contentLength), new Byte(done ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2546, new Class[]{long.class, long.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        this.totalBytes = contentLength;
        // Posts progress on the first call (bytesRead 0) or once at least 100,000 bytes have
        // passed since the last post; with lastNotifiedBytes at 150,000, a call at 240,000 is
        // skipped and one at 250,000 posts. done is only checked when no progress is posted, and
        // it also needs a positive contentLength.
        if (bytesRead == 0 || bytesRead - lastNotifiedBytes >= 100 * 1000) {
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = bytesRead;
            handler.sendMessage(message);
            //更新最后通知字节
            lastNotifiedBytes = bytesRead;
        } else if (contentLength > 0 && done) {
            LogHelper.info("安装包下载完成.............");
            // Message 1 moves completion handling to the main thread, where the notification is
            // shown and installation starts.
            handler.sendEmptyMessage(1);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2545, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        // Removes pending messages, including a delayed message 2, so the handler does not act on
        // the service after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{intent, new Integer(flags), new Integer(startId)}, this, changeQuickRedirect, false, 2543, new Class[]{Intent.class, Integer.TYPE, Integer.TYPE}, Integer.TYPE);
        if (proxy.isSupported) {
            // The redirect's int result replaces START_NOT_STICKY as the return value.
            return (int) proxy.result;
        }
        context = this;
        // With a null intent or no download_url, nothing is downloaded and notificationManager
        // stays unset.
        if (intent != null) {
            String downloadUrl = intent.getStringExtra("download_url");
            String appVersion = intent.getStringExtra("app_version");
            if (downloadUrl != null) {
                LogHelper.info("下载链接>>>" + downloadUrl);
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist only from Android O (API 26); on earlier versions
                // NotificationCompat.Builder ignores the channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("update_notification",
                            "更新通知", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setVibrationPattern(VIBRATION_PATTERN);
                    notificationManager.createNotificationChannel(channel);
                }
                downloadApk(downloadUrl, appVersion);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // an interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    public static ChangeQuickRedirect changeQuickRedirect;


}

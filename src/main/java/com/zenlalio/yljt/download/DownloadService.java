/*
 * Downloads files on request, one worker thread per request, and resumes a partly written file
 * with an HTTP Range request. onStartCommand reads the url, savepath and game extras, skips a game
 * already listed in downloadingGames, and passes the rest to startDownload. Each worker raises
 * downloadingCount and writes the body into the file at the resume offset. Whatever the outcome,
 * it then posts message 0 to the handler. The handler lowers the count, broadcasts an init-finish
 * intent to this app's package, and stops the service when the count reaches zero.
 */
package com.zenlalio.yljt.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zenlalio.game.GameInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends Service {
    public static final String TAG_DOWNFILE = "downfile";

    private Context context;
    private String logTag = "DownService";

    private ArrayList<String> urlList;
    private ArrayList<String> pathList;
    private ArrayList<GameInfo> downloadingGames;        //正在下载图标的游戏
    /**
     * Raised on each worker thread and lowered on the handler's thread; reaching zero is what
     * stops the service.
     */
    int downloadingCount;
    public final int defaultFlags = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        urlList = new ArrayList<String>();
        pathList = new ArrayList<String>();
        downloadingGames = new ArrayList<GameInfo>();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag + "", this + " is " + "onStartCommand");
        if (intent != null) {
            String url = intent.getStringExtra("url");
            String savePath = intent.getStringExtra("savepath");
            GameInfo game = (GameInfo) intent.getSerializableExtra("game");
            // A request missing any of the three extras is ignored and starts no download.
            if (url != null && savePath != null && game != null) {
                // 如果游戏已经在下载图标，则忽略该请求
                if (downloadingGames.contains(game)) {
                    return super.onStartCommand(intent, flags, startId);
                }
                // Marked before the thread starts, so a fast failure cannot remove it first.
                downloadingGames.add(game);
                startDownload(savePath, url, game);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Built while the service is constructed on the main thread, so its messages are handled on
     * the main looper. Workers post here rather than changing the count or sending broadcasts
     * themselves.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Decremented once for every download that ends, whether it succeeded or not.
                downloadingCount--;
                Log.e("" + downloadingCount, "一张图片下载完毕");

                // Sent after every finished download, not just the last one. setPackage limits
                // delivery to this app's own package.
                Intent intent = new Intent("com.galtenor.kxqp.action.init.finish");
                intent.putExtra("action", "deleteUseAPP");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

                // Stops only when every started download has ended.
                if (downloadingCount == 0) {
                    Log.e("" + downloadingCount, "下载图片完毕，请刷新数据");
                    DownloadService.this.stopSelf();
                }
            }
        }

    };

    private void startDownload(final String savePath, final String urlString, final GameInfo game) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    downloadingCount++;
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    File file = new File(savePath);
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    // Asking for identity encoding keeps the body uncompressed, so the bytes
                    // written line up with the file offsets used for resuming.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    // A leftover file turns the request into a resume. For example, a 4096-byte
                    // file sends Range bytes=4096- and, on a 206 reply, the body is written
                    // starting at offset 4096.
                    if (file.exists()) {
                        // 获取当前文件已下载的内容大小
                        downloadedSize = (int) file.length();
                        // 设置断点下载属性
                        connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                        int responseCode = connection.getResponseCode();
                        // 响应码206起到作用
                        if (responseCode != 206) {
                            connection.disconnect();
                            ((HttpURLConnection) url.openConnection()).disconnect();
                            // Report this request as ended so downloadingCount is lowered.
                            downloadingGames.remove(game);
                            handler.sendEmptyMessage(0);
                            return;
                        }
                    } else {
                        file.getParentFile().mkdirs();
                    }
                    connection.getContentLength();
                    BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                    // 设置下载位置(断点下载时)
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    raf.seek(downloadedSize);
                    int size = 0;
                    while ((size = in.read(buffer)) != -1) {
                        raf.write(buffer, 0, size);
                    }
                    connection.disconnect();
                    in.close();
                    raf.close();

                    // The decoded drawable is attached only when the downloaded URL is the game's
                    // icon URL. Only in that case does a successful download remove the game from
                    // downloadingGames.
                    if (urlString.equals(game.icon)) {
                        game.iconDrawable = new BitmapDrawable(BitmapFactory.decodeFile(savePath));
                        downloadingGames.remove(game);
                    }
                    handler.sendEmptyMessage(0);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // A failed transfer deletes the partial file, so the next request for this
                    // path downloads from the start instead of resuming.
                    if (new File(savePath).exists()) {
                        new File(savePath).delete();
                    }
                    downloadingGames.remove(game);
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }
}

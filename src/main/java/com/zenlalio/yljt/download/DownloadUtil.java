/*
 * Fetches data over HttpURLConnection. downloadFile streams a URL into a file with up to five
 * attempts. loadBitmap decodes a remote image at a sample size fitted to an ImageView, using
 * BitmapUtils. Both catch their exceptions and report failure only through the return value, false
 * or null.
 */
package com.zenlalio.yljt.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {


    public static boolean downloadFile(String link, File file) {
        int retryFlag = 0;
        // retryFlag is compared before it is incremented, so the body runs for values 0 through 4,
        // which gives five attempts. Each attempt opens a fresh connection and rewrites the file
        // from its start, because FileOutputStream truncates it.
        while (retryFlag++ < 5) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(link);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                input = urlConnection.getInputStream();
                output = new FileOutputStream(file);
                byte data[] = new byte[512];
                int count = -1;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                // Returning from inside try still runs the finally block, which closes both
                // streams.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Reached only after all five attempts threw.
        return false;
    }

    public static Bitmap loadBitmap(String link, ImageView imageView) {
        URL url = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(link);
            conn = (HttpURLConnection) url
                    .openConnection();

            is = new BufferedInputStream(conn.getInputStream());

            // 使其支持重置
            is.mark(Integer.MAX_VALUE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // 只进行大小判断
            options.inJustDecodeBounds = true;
            // 调用此方法得到options得到图片大小
            BitmapFactory.decodeStream(is, null, options);

            BitmapUtils.ImageSize imageSize = BitmapUtils.getImageSize(imageView);

            // 根据ImageView的大小计算图片缩放的比例
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, imageSize.width, imageSize.height);
            // OK,我们得到了缩放比例，现在开始正式读入Bitmap数据
            options.inJustDecodeBounds = false;
            is.reset(); // 重置is

            // 根据options参数，减少所需要的内存
            Bitmap bm;
            // With inJustDecodeBounds false, this second pass returns the bitmap downscaled by
            // inSampleSize; for example, with a sample size of 4, a 2000x1600 image decodes to
            // 500x400.
            bm = BitmapFactory.decodeStream(is, null, options);

            conn.disconnect();
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure along the way, from connecting to decoding, yields null rather than an
            // exception.
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
    }

}

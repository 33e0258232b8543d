package com.galtenor.staticslio.a;

import android.content.Context;
import android.util.Base64;

import com.galtenor.staticslio.StatisticsManager;
import com.galtenor.staticslio.beans.BaseBean;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 以表单方式发送数据: 按数据处理方式压缩(gzip)和/或编码(Base64),
 * 服务器回 200 为发送成功, 400 为无法解码, 其他为发送失败
 */
public class DefaultConnectHandle extends BaseConnectHandle {
    private static final String LOG_TAG = "DefaultConnectHandle";

    public DefaultConnectHandle(Context context) {
        super(context);
    }

    private byte[] encodePayload(String payload, int dataOption) throws Exception {
        byte[] data = payload.getBytes("UTF-8");
        if (dataOption == BaseBean.DATAHANDLECODE_ZIP || dataOption == BaseBean.DATAHANDLECODE_ENCODE_ZIP) {
            data = StatisticsUtil.gzipToString(data).getBytes("ISO-8859-1");
        }
        if (dataOption == BaseBean.DATAHANDLECODE_ENCODE || dataOption == BaseBean.DATAHANDLECODE_ENCODE_ZIP) {
            data = Base64.encode(data, Base64.NO_WRAP);
        }
        return data;
    }

    private int write(byte[] data) throws Exception {
        OutputStream out = connection.getOutputStream();
        out.write(data);
        out.flush();
        out.close();
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    @Override
    public void transmitBean(BaseBean baseBean) throws Throwable {
        byte[] data = encodePayload(buildPayload(baseBean).toString(), baseBean.getmDataOption());
        if (StatisticsManager.isSaveToFile()) {
            ExternalStorage.saveToFile(context, (buildPayload(baseBean) + "\r\n").getBytes("UTF-8"));
        }
        int code = write(data);
        StatisticsUtil.logTagged(LOG_TAG, "post funId " + baseBean.getmFunId() + " -> " + code);
        if (code == HttpURLConnection.HTTP_OK) {
            baseBean.setmState(BaseBean.STATE_POSTED);
        } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            baseBean.setmState(BaseBean.STATE_POST_ERROR_DECODE);
        } else {
            baseBean.setmState(BaseBean.STATE_POSTFAILED);
        }
    }

    @Override
    public boolean transmitText(String payload) throws Throwable {
        return write(payload.getBytes("UTF-8")) == HttpURLConnection.HTTP_OK;
    }
}

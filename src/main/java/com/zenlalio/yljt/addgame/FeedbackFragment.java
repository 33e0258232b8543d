/*
 * Shows a customer-feedback chat for one category, backed by a local chat table and two server
 * calls. A StateFrameLayout loads the stored history through loadChatData on a worker thread, then
 * builds the chat view with initViews and initData, while loadReplies fetches staff replies for
 * the category and stores each one through saveMessage. Sending checks the text, asks once for a
 * contact in a dialog, stores the message locally with sendMessage and posts it with
 * submitFeedback. saveMessage is the only place rows are inserted: it adds a row, re-reads the
 * whole table and hands it to the adapter, so the list shows new rows only once loadChatData has
 * created that adapter.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.FbChatContentBean;
import com.torsarix.nui.yhsuper.bean.FeedBackInfoBean;
import com.torsarix.nui.yhsuper.bean.FeedBackReplyBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the click listener so the send button, registered in initViews, routes to onClick.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_feedback_fb_content;
    private Button bt_send_feedback;
    /**
     * Text stored as a staff reply after the user's first message in this category; read from the
     * "autoReplyContent" argument in initData.
     */
    private String autoReplyContent;
    /**
     * Feedback category from the "cat_id" argument; sent as feedback_type and cat_id, and part of
     * the auto-reply flag key.
     */
    private String catId;
    private ListView lv_feedback_fl_content;
    private View contentView;
    /**
     * Created once in loadChatData; until then saveMessage only writes to the table.
     */
    private FeedbackAdapter adapter;
    private FeedbackChatDao dao;
    private StateFrameLayout loadingPage;
    private AlertDialog dialog;
    private NativeUserInfoBean infoBean;
    private LinearLayout ll_fb_fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loading page is built once and kept in the field, so a later onCreateView returns
        // the same view instead of building another.
        if (loadingPage == null) {
            loadingPage = new StateFrameLayout(context) {

                @Override
                protected Object getNetData() {
                    //加载本地数据
                    return loadChatData();
                }

                @Override
                public View getSuccessView() {
                    contentView = View.inflate(context, R.layout.fragment_fb_content, null);
                    initViews();
                    initData();
                    return contentView;
                }
            };
        }
        // Runs on every onCreateView, before initData has read the arguments the first time, so
        // catId is read from the arguments here first.
        if (catId == null && getArguments() != null) {
            catId = getArguments().getString("cat_id");
        }
        // Called on every onCreateView, so each time the server's replies for this category are
        // fetched and every returned reply is inserted as a new local row.
        loadReplies();
        return loadingPage;
    }
    
    /**
     * 功能描述 请求客服的回复记录
     */
    private void loadReplies() {
        Map<String, String> map = new HashMap<>();
        map.put("meid", DeviceInfo.getMainApkImei(context));
        map.put("feedback_type", catId);
        RetrofitClient.getServiceApi()
                .getFbReply(map)
                .enqueue(new Callback<FeedBackReplyBean>() {
                    @Override
                    public void onResponse(Call<FeedBackReplyBean> call, Response<FeedBackReplyBean> response) {
                        if (response.isSuccessful()) {
                            FeedBackReplyBean body = response.body();
                            if (body != null) {
                                // Replies are stored with tag "0", as the auto reply is, while the
                                // user's own messages use "1".
                                if (body.getData().size() > 0) {
                                    for (int i = 0; i < body.getData().size(); i++) {
                                        String content = body.getData().get(i).getContent();
                                        body.getData().get(i).getCreate_time();
                                        saveMessage("0", content, "-1", catId);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FeedBackReplyBean> call, Throwable t) {

                    }
                });
    }

    private void initData() {
        Bundle arguments = getArguments();
        // The arguments are read without a null check, so the fragment needs arguments by the time
        // the chat view is built.
        catId = arguments.getString("cat_id");
        autoReplyContent = arguments.getString("autoReplyContent");
        //listview监听键盘弹起事件，使其自动滑动到底部
        ll_fb_fragment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Root height minus this layout's height grows when the soft keyboard shrinks the
                // layout; for example a root of 1920 and a layout of 1100 give 820, above the
                // 100-pixel threshold, so the list scrolls.
                int heightDiff = ll_fb_fragment.getRootView().getHeight() - ll_fb_fragment.getHeight();
                if (heightDiff > 100) {
                    //键盘弹起
                    lv_feedback_fl_content.smoothScrollToPosition(lv_feedback_fl_content.getBottom());
                }
            }
        });
    }

    private void initViews() {
        //获取userinfo
        infoBean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        lv_feedback_fl_content = (ListView) contentView.findViewById(R.id.lv_feedback_fl_content);
        et_feedback_fb_content = (EditText) contentView.findViewById(R.id.et_fb_content);
        bt_send_feedback = (Button) contentView.findViewById(R.id.bt_send_fb_content);
        ll_fb_fragment = (LinearLayout) contentView.findViewById(R.id.ll_fb_fragment);
        bt_send_feedback.setOnClickListener(this);
    }

    // 加载本地聊天记录
    public Object loadChatData() {
        // The dao made here is reused by saveMessage for later inserts.
        dao = new FeedbackChatDao(context);
        List<FbChatContentBean.DataBean> queryChats = dao.queryChats();
        // The adapter is made only once, so it keeps the catId it was given on the first load.
        if (adapter == null) {
            adapter = new FeedbackAdapter(context, queryChats, catId);
        }
        // This runs on StateFrameLayout's worker thread; the list is touched on the main thread.
        ThreadPools.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                lv_feedback_fl_content.setAdapter(adapter);
                // Selects the last row so the newest message is in view.
                lv_feedback_fl_content.setSelection(adapter.getCount()-1);
            }
        });
        // An empty history still opens the chat (not the error page), so a first message can be sent.
        return adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //发送反馈
            case R.id.bt_send_fb_content:
                // The text is trimmed before both checks, so whitespace alone counts as empty and
                // the 500-character limit applies to the trimmed text; 501 characters after
                // trimming are rejected.
                String fbContent = et_feedback_fb_content.getText().toString().trim();
                if (TextUtils.isEmpty(fbContent)) {
                    ToastUtils.show(context, "请填写反馈内容");
                } else if(fbContent.toString().length() > 500) {
                    ToastUtils.show(context,"请控制字数在500字以内~");
                } else {
                    // Once the contact dialog has been answered, later sends skip it and reuse the
                    // contact saved then.
                    if (PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISSHOW_TELDIALOG")) {
                        // The message is stored and the box cleared before the upload starts, so a
                        // failed upload still leaves the message in the local history.
                        sendMessage("1", fbContent);
                        submitFeedback(fbContent, PrefsUtil.getString3(context, "SPKEY_FB_CONTACT"));
                    } else {
                        showTelDialog(fbContent);
                    }
                }
                break;
        }
    }


    private void showTelDialog(final String content) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_tel, null);
        dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();
        window.setContentView(view);
        // 使对话框中的输入框可以弹出软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText et_user_contant = (EditText) view.findViewById(R.id.et_user_contant);
        TextView tv_no_fill = (TextView) view.findViewById(R.id.tv_no_fill);
        TextView tv_commit_feedback = (TextView) view.findViewById(R.id.tv_commit_feedback);
        //不填直接提交
        tv_no_fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping also marks the dialog as answered, and the feedback goes out with an
                // empty contact.
                PrefsUtil.putBoolean(context, "SPKEY_ISSHOW_TELDIALOG", true);
                dialog.dismiss();
                sendMessage("1", content);
                submitFeedback(content, "");
            }
        });
        //填写联系方式后提交
        tv_commit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before the contact is checked, so later sends skip the dialog
                // even when this contact is rejected.
                PrefsUtil.putBoolean(context, "SPKEY_ISSHOW_TELDIALOG", true);
                String contact = et_user_contant.getText().toString().trim();
                // A contact passes if any one of the phone, email or QQ checks accepts it.
                if (!PhoneUtils.isPhoneNumber(contact) && !StringUtil.isEmail(contact) && !PhoneUtils.isQq(contact)) {
                    ToastUtils.show(context, "请输入正确的联系方式!");
                } else {
                    sendMessage("1", content);
                    // Saved so later sends reuse this contact without showing the dialog.
                    PrefsUtil.putString(context, "SPKEY_FB_CONTACT", contact);
                    submitFeedback(content, contact);
                    dialog.dismiss();
                }
            }
        });
    }

    //上报后台
    private void submitFeedback(String FeedbackContent, String contact) {
        //获取当前系统时间
        long currentTime = TimeUtils.getCurrentTime();
        String formatTime = TimeUtils.formatTime(currentTime);
        String networkType = NetworkUtil.getNetworkType(context);
        String mainApkImei = DeviceInfo.getMainApkImei(context);
        Map<String, String> feedbackMap = new HashMap<>();
        // An empty device id is sent as "0".
        if (TextUtils.isEmpty(mainApkImei) || mainApkImei == null) {
            feedbackMap.put("meid", "0");
        } else {
            feedbackMap.put("meid", mainApkImei);

        }
        feedbackMap.put("cat_id", catId);
        // infoBean is set in initViews, so this runs only after the chat view is built.
        feedbackMap.put("access_token", infoBean.getAccessToken());
        feedbackMap.put("u_name", infoBean.getUserName());
        feedbackMap.put("content", FeedbackContent);
        feedbackMap.put("contact", contact);
        feedbackMap.put("mobile_model", Build.MODEL + "");
        String versionName = ApkInfo.getApkVersionName(context);
        feedbackMap.put("app_version", versionName);
        feedbackMap.put("system_version", Build.VERSION.RELEASE + "");
        feedbackMap.put("network_type", networkType);
        feedbackMap.put("create_time", formatTime);
        RetrofitClient.getServiceApi()
                .submitFeedBack(feedbackMap)
                .enqueue(new Callback<FeedBackInfoBean>() {
                    @Override
                    public void onResponse(Call<FeedBackInfoBean> call, Response<FeedBackInfoBean> response) {
                        // Only transport errors and non-2xx statuses count as failures; the body
                        // of a successful response is not read.
                        if (!response.isSuccessful()) {
                            showSendFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<FeedBackInfoBean> call, Throwable t) {
                        showSendFailed();
                    }
                });
    }

    //发送失败
    private void showSendFailed() {
        // The message already saved by sendMessage stays in the local history; only the box is
        // cleared and a toast shown.
        et_feedback_fb_content.getText().clear();
        ToastUtils.show(context, "反馈失败~");
    }

    /**
     * Saves before sendAutoReply so the auto reply row lands after the user's message.
     */
    private void sendMessage(String tag, String content) {
        et_feedback_fb_content.getText().clear();
        saveMessage(tag, content, catId, "-1");
        sendAutoReply();
    }

    private void saveMessage(String tag, String content, String catId, String isadmin) {
        // A server reply can arrive before loadChatData has run, so the dao is created on demand.
        if (dao == null) {
            dao = new FeedbackChatDao(context);
        }
        dao.insertChat(tag, content, DateUtils.getCurrentTime(), DateUtils.getMessageTime(), catId, isadmin);
        // The whole table is re-read and handed to the adapter rather than appending one row.
        List<FbChatContentBean.DataBean> queryChats = dao.queryChats();

        if (adapter != null) {
            adapter.setData(queryChats);
            lv_feedback_fl_content.smoothScrollToPosition(lv_feedback_fl_content.getBottom());
        }
    }

    private void sendAutoReply() {
        // The flag key is per category, e.g. catId "3" gives "autoReply3", so the auto reply is
        // stored at most once per category on this device, after the first sent message.
        if (autoReplyContent != null && !TextUtils.isEmpty(autoReplyContent) && !PrefsUtil.getBooleanDefaultFalse(context, "autoReply" + catId)) {
            // 发送回复
            saveMessage("0", autoReplyContent, "-1", catId);
            // 作标识
            PrefsUtil.putBoolean(context, "autoReply" + catId, true);
        }
    }
}

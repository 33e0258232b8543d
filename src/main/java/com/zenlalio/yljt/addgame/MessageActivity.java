/*
 * Shows the system message list. initData reads the cached user info and posts its access token
 * with the device identifier to the common-message endpoint. A successful reply that holds
 * messages is stored whole as one JSON string through SystemMessageDao; after every reply or
 * failure, the stored strings are read on a worker thread and shown on the UI thread. A loading
 * GIF stays visible until that refresh, which then shows either the list or the empty layout.
 */
package com.zenlalio.yljt.addgame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.torsarix.nui.yhsuper.bean.MessageBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageActivity extends BaseActivity implements View.OnClickListener{

    private View rootView;
    private ListView listView;
    private TextView toolbarTitle;
    private ImageView backButton;
    private MessageAdapter adapter;
    private LinearLayout noMessageLayout;
    private RelativeLayout loadingLayout;
    private ImageView loadingGif;

    @Override
    protected View createContentView() {
        // Inflated with no parent, so the root's layout_ attributes are ignored; rootView is kept
        // because initViews looks every view up in it.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_message, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_message);
        toolbarTitle = (TextView) rootView.findViewById(R.id.tv_toolbar);
        noMessageLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_message);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_load_message);
        loadingGif = (ImageView) rootView.findViewById(R.id.iv_loadGIF);
        // Loading through DrawableImageViewTarget lets the raw GIF resource play animated in
        // loadingGif.
        Glide.with(mContext).load(Integer.valueOf(R.raw.loading_gif)).into(new DrawableImageViewTarget(loadingGif));

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbarTitle.setText("消 息");
        // Needs a user info object cached under AppConfig.userInfo; getAccessToken is called on
        // the result without a null check.
        NativeUserInfoBean userInfoBean = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        requestMessages(userInfoBean.getAccessToken());
    }

    private void requestMessages(String acToken) {
        // The identifier is sent under the parameter name meid.
        String imei = DeviceInfo.getMainApkImei(mContext);
        final Map<String, String> map = new HashMap<>();
        map.put("meid", imei);
        map.put("access_token", acToken);
        RetrofitClient.getServiceApi().getCommonMessage(map).enqueue(new Callback<ResponseBody>() {

            // Created lazily inside the callback; each branch that reaches refreshList creates it
            // first, because refreshList uses it without a null check.
            private SystemMessageDao messageDao;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    try {
                        // The body can be read only once; an IOException here skips refreshList,
                        // so the loading view stays on screen.
                        String content = body.string();
                        MessageBean messageBean = GsonUtils.fromJson2(content, MessageBean.class);
                        if (messageBean != null) {
                            // Only a reply with a non-empty data list is stored, and it is the
                            // full reply text that is stored, not just its data.
                            if (messageBean.getData() != null && messageBean.getData().size() > 0) {
                                if (messageDao == null) {
                                    messageDao = new SystemMessageDao(mContext);
                                }
                                messageDao.insertMessage(content);
                                refreshList();
                            } else {
                                if (messageDao == null) {
                                    messageDao = new SystemMessageDao(mContext);
                                }
                                refreshList();
                            }
                        } else {
                            if (messageDao == null) {
                                messageDao = new SystemMessageDao(mContext);
                            }
                            refreshList();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (messageDao == null) {
                        messageDao = new SystemMessageDao(mContext);
                    }
                    refreshList();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (messageDao == null) {
                    messageDao = new SystemMessageDao(mContext);
                }
                refreshList();
            }

            // The database read runs on a new thread; all view changes are posted back with
            // runOnUiThread.
            private void refreshList() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<String> messages = messageDao.getMessages();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (messages!=null && messages.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < messages.size(); i++) {
                                        // Each stored string is one whole earlier reply, parsed
                                        // again here to get its data list.
                                        MessageBean storeMessage = GsonUtils.fromJson2(messages.get(i), MessageBean.class);
                                        // The first stored reply creates and attaches the adapter
                                        // when none exists; every later reply is appended to it,
                                        // so the list holds the replies in the order getMessages
                                        // returns them.
                                        if (i == 0) {
                                            if (adapter == null) {
                                                adapter = new MessageAdapter(mContext, storeMessage.getData());
                                                listView.setAdapter(adapter);
                                            } else {
                                                adapter.addMessages(storeMessage.getData());
                                            }
                                        } else {
                                            if (adapter!=null) {
                                                adapter.addMessages(storeMessage.getData());
                                            }
                                        }
                                    }

                                    loadingLayout.setVisibility(View.GONE);
                                    noMessageLayout.setVisibility(View.GONE);
                                    // Scrolls to the last appended item; adapter is set by the i
                                    // == 0 pass above, so it is non-null here.
                                    listView.setSelection(adapter.getCount() - 1);
                                } else {
                                    loadingLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.GONE);
                                    noMessageLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}

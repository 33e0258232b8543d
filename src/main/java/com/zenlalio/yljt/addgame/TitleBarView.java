package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Title bar of the web screens: back, page title, an optional ad, collect and share.
 */
public class TitleBarView extends RelativeLayout {

    public interface BackClickListener {
        void onBackClick(View v);
    }

    public interface ShareClickListener {
        void onShareClick(View v);
    }

    public interface CollectClickListener {
        void onCollectClick(View v);
    }

    private final ImageView ivBack;
    private final TextView tvTitle;
    private final ImageView ivAd;
    private final View ivCollect;
    private final View ivShare;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        ivBack = (ImageView) findViewById(R.id.iv_title_bar_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        ivAd = (ImageView) findViewById(R.id.iv_title_bar_ad);
        ivCollect = findViewById(R.id.iv_title_bar_collect);
        ivShare = findViewById(R.id.iv_title_bar_share);
    }

    public void setIvBackClickListener(final BackClickListener listener) {
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick(v);
            }
        });
    }

    public void setIvShareClickListener(final ShareClickListener listener) {
        ivShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(v);
            }
        });
    }

    public void setIvCollectClickListener(final CollectClickListener listener) {
        ivCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCollectClick(v);
            }
        });
    }

    public void setBackVisible(boolean visible) {
        ivBack.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShareVisible(boolean visible) {
        ivShare.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCollectVisible(boolean visible) {
        ivCollect.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public String getTitltText() {
        return tvTitle.getText().toString();
    }

    /**
     * Loads the ads of the ad site and shows the next one in turn (rotation kept under posKey and
     * countKey); a tap opens it like the other ad places.
     */
    public void initAd(final String adSite, final String posKey, final String countKey) {
        final Context context = getContext();
        Map<String, String> params = AdStatsHelper.buildAdParams(context, adSite);
        NativeUserInfoBean user = (NativeUserInfoBean) DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
        RetrofitClient.getServiceApi().getAdShowConfig(user.getAccessToken(), adSite, params.get("meid"),
                params.get("version"), params.get("app_count"), params.get("channel"),
                params.get("meid_create_time"), PrefsUtil.getString3(context, "SPKEY_IS_NEWUSER"))
                .enqueue(new Callback<ADBean>() {
                    @Override
                    public void onResponse(Call<ADBean> call, Response<ADBean> response) {
                        if (context instanceof Activity
                                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                            return;
                        }
                        ADBean adBean = response.body();
                        if (!response.isSuccessful() || adBean == null || adBean.getData() == null) {
                            return;
                        }
                        List<ADBean.DataBean.ListBean> list = adBean.getData().getList();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        int index = AdStatsHelper.getNextAdIndex(context, adBean.getData().getType(), list, posKey, countKey);
                        final ADBean.DataBean.ListBean ad = list.get(index);
                        int shown = PrefsUtil.getInt2(context, countKey);
                        PrefsUtil.putInt(context, countKey, shown <= 0 ? 1 : shown + 1);
                        ivAd.setVisibility(VISIBLE);
                        Glide.with(context).load(ad.getPic()).into(ivAd);
                        ivAd.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new CommUtils().handleAdClick(context, ad, "", adSite, null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<ADBean> call, Throwable t) {
                    }
                });
    }
}

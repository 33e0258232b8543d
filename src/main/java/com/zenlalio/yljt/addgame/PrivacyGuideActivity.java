/*
 * Shows a three-page swipeable image guide for the private space, with a row of dots tracking the
 * current page and two buttons below. initViews binds the pager, dots row and buttons; initData
 * then fills imageIds, builds one dot per image and attaches GuidePagerAdapter, which serves
 * images from the same list. Reaching the last page or tapping either button stores
 * SPKEY_ISLOOK_PRIV_SPAC_GUIDE as true, so the guide counts as seen. The buttons then open a
 * reading page, the private space or the member page.
 */
package com.zenlalio.yljt.addgame;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.zenlalio.game.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyGuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout bottomButtonLayout, dotsLayout;
    private Button leftButton, rightButton;
    /**
     * Drawable ids in page order; the adapter's page count and the dot count both come from this
     * list, so adding an id here adds both a page and a dot.
     */
    List<Integer> imageIds = new ArrayList<>();
    private View guideView;
    /**
     * Index of the page whose dot is currently selected; starts at 0 to match the dot selected in
     * addDots.
     */
    private int currentPage;

    @Override
    protected void initData() {
        //显示引导页面
        imageIds.add(R.drawable.img_privspac_guide1);
        imageIds.add(R.drawable.img_privspac_guide2);
        imageIds.add(R.drawable.img_privspac_guide3);
        // Dots are built before the adapter is set; addDots uses dotsLayout, which initViews
        // assigns, so initViews must have run first.
        addDots(imageIds.size());
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selects the new dot, then clears the old one and remembers the new index, e.g.
                // swiping from page 0 to 1 selects dot 1, deselects dot 0 and sets currentPage to
                // 1.
                dotsLayout.getChildAt(position).setSelected(true);
                dotsLayout.getChildAt(currentPage).setSelected(false);
                currentPage = position;
                //滑动到最后一页时，记录已看过引导页
                if (position == imageIds.size() - 1) {
                    // With three images this fires at position 2; the flag is only ever set to
                    // true here, so swiping back afterwards does not undo it.
                    PrefsUtil.putBoolean(mContext, "SPKEY_ISLOOK_PRIV_SPAC_GUIDE", true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    protected View createContentView() {
        guideView = LayoutInflater.from(mContext).inflate(R.layout.activity_priv_spac_guide, null);
        return guideView;
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewPager);

        leftButton = findViewById(R.id.bt_make_left);
        rightButton = findViewById(R.id.bt_make_right);
        bottomButtonLayout = findViewById(R.id.ll_bottom_button);
        dotsLayout = findViewById(R.id.ll_dots);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NativeUserInfoBean bean;
        switch (view.getId()) {
            case R.id.bt_make_left:
                PrefsUtil.putBoolean(mContext, "SPKEY_ISLOOK_PRIV_SPAC_GUIDE", true);
                // bean is read from DataCache and its token is appended to the URL; this assumes
                // a cached user entry exists.
                bean = DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
                ArticleActivity.startArticle(mContext, ApiUrls.shareFriendReadUrl + bean.getAccessToken());
                break;
            case R.id.bt_make_right:
                PrefsUtil.putBoolean(mContext, "SPKEY_ISLOOK_PRIV_SPAC_GUIDE", true);
                bean = DataCache.getInstance().getObject(AppConfig.userInfo, NativeUserInfoBean.class);
                // VIP users go straight to PrivSpaceActivity and this guide finishes; others get
                // the member page with the cached token appended, and the guide stays open.
                if (CommUtils.isVip()) {
                    mContext.startActivity(new Intent(mContext, PrivSpaceActivity.class));
                    this.finish();
                } else {
                    //非会员时打开会员页面
                    CommUtils.openWebPage(mContext, ApiUrls.memberUrl + bean.getAccessToken());
                }
                break;
            default:
                break;
        }
    }

    private void addDots(int num) {
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(mContext);

            imageView.setBackgroundResource(R.drawable.dot_selector);
            // Each dot is 11 dp square with a 10 dp gap on its right, converted to pixels through
            // ResourceUtil2.dpToPx.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtil2.dpToPx(mContext, 11), ResourceUtil2.dpToPx(mContext, 11));

            params.rightMargin = ResourceUtil2.dpToPx(mContext, 10);
            imageView.setLayoutParams(params);
            if (i == 0) {
                imageView.setSelected(true);
            }
            dotsLayout.addView(imageView);
        }
        // Page 0's dot starts selected, matching the initial currentPage of 0.
        dotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * Serves one full-size, center-cropped ImageView per entry in imageIds; the view itself is
     * returned as the page key, which is why isViewFromObject compares by identity and destroyItem
     * removes that same view from the pager.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageIds.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setImageResource(imageIds.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

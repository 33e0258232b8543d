package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three-page guide of the private space and its two ways on, for members and others. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGuideActivityTest {

    private static void userWithGrade(String grade) {
        CacheManager.getInstance().put(AppConfig.userInfo, "{\"accessToken\":\"tok9\",\"grade\":\"" + grade + "\"}");
    }

    @Test
    public void lastPageMarksGuideSeenAndMemberGoesToPrivateSpace() {
        userWithGrade("2");
        PrivacyGuideActivity guide = Robolectric.buildActivity(PrivacyGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        LinearLayout dots = guide.findViewById(R.id.ll_dots);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());

        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        assertTrue(PrefsUtil.getBooleanDefaultFalse(guide, "SPKEY_ISLOOK_PRIV_SPAC_GUIDE"));

        guide.findViewById(R.id.bt_make_right).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(PrivSpaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void nonMemberGetsTheMemberPageAndStaysOnTheGuide() {
        userWithGrade("0");
        PrivacyGuideActivity guide = Robolectric.buildActivity(PrivacyGuideActivity.class).setup().get();
        guide.findViewById(R.id.bt_make_right).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiUrls.memberUrl + "tok9", next.getStringExtra("url"));
        assertFalse(guide.isFinishing());
        assertTrue(PrefsUtil.getBooleanDefaultFalse(guide, "SPKEY_ISLOOK_PRIV_SPAC_GUIDE"));
    }
}

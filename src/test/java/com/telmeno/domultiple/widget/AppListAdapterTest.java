package com.telmeno.domultiple.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeno.domultiple.R;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.yljt.addgame.SkInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

    /** A picked app that already has a clone shows the badged icon; others their own icon. */
    @Test
    public void clonedAppGetsBadgedIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkNativeInfoBean2 clone = new SkNativeInfoBean2();
        clone.setAppPackageName("com.example.chat");
        clone.setUid(0);
        SkInfoUtils.saveInfo(Collections.singletonList(clone), false);
        AppInfo cloned = app("com.example.chat", "Chat", true);
        AppInfo plain = app("com.example.game", "Game", false);
        AppListAdapter adapter = new AppListAdapter(activity, Arrays.asList(cloned, plain));

        ImageView icon0 = (ImageView) adapter.getView(0, null, null).findViewById(R.id.app_icon);
        assertTrue(icon0.getDrawable() instanceof BitmapDrawable);
        ImageView icon1 = (ImageView) adapter.getView(1, null, null).findViewById(R.id.app_icon);
        assertSame(plain.icon, icon1.getDrawable());
        assertEquals("Game", ((TextView) adapter.getView(1, null, null).findViewById(R.id.app_name)).getText().toString());
    }

    private static AppInfo app(String pkg, String label, boolean selected) {
        AppInfo info = new AppInfo();
        info.packageName = pkg;
        info.label = label;
        info.icon = new ColorDrawable(Color.GREEN);
        info.selected = selected;
        return info;
    }
}

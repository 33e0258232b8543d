package com.torsarix.nui.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlalio.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SystemPermissionActivityTest {

    /** The list comes from the arrays; a row opens this app's details page. */
    @Test
    public void listsPermissionsAndRowOpensAppDetails() {
        SystemPermissionActivity activity = Robolectric.buildActivity(SystemPermissionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.system_permission_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        String[] titles = activity.getResources().getStringArray(R.array.request_system_permission);
        assertEquals(titles.length, list.getChildCount());
        assertEquals(activity.getResources().getStringArray(R.array.system_permission_tips)[1],
                ((TextView) list.getChildAt(1).findViewById(R.id.request_permission_tips)).getText().toString());

        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.zenlalio.game", details.getDataString());
    }

    /** Each resume paints the status bar once: the tint view of the last resume is replaced. */
    @Test
    public void resumingAgainKeepsOneStatusBarView() {
        ActivityController<SystemPermissionActivity> controller = Robolectric.buildActivity(SystemPermissionActivity.class).setup();
        ViewGroup decor = (ViewGroup) controller.get().getWindow().getDecorView();
        int children = decor.getChildCount();
        controller.pause().resume().pause().resume();
        assertEquals(children, decor.getChildCount());
    }
}

package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torsarix.nui.yhsuper.bean.WebCollectBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.addgame.CollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectDialogTest {

    /** A collected page is renamed with a built-in icon, then listed in My collections, opened and removed from there. */
    @Test
    public void renamePickIconAndOpenFromList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebCollectInfoDao dao = new WebCollectInfoDao(host);
        dao.insertWebCollect("Old title", "http://pages.example/a.html", "", "desc");
        WebCollectBean bean = dao.queryWebCollects().get(0);

        CollectDialog dialog = new CollectDialog(host, bean);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_custom_name)).setText("  Weather page ");
        dialog.findViewById(R.id.rl_dialog_weather).performClick();
        dialog.findViewById(R.id.bt_change).performClick();
        assertFalse(dialog.isShowing());

        WebCollectBean saved = dao.queryWebCollects().get(0);
        assertEquals("Weather page", saved.getTitle());
        assertEquals("android.resource://" + host.getPackageName() + "/drawable/icon_collect_game002", saved.getIconUrl());

        CollectActivity list = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_collect);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://pages.example/a.html", opened.getStringExtra("url"));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(dao.queryWebCollects().isEmpty());
    }
}

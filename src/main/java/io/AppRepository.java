package io;

import android.content.Context;

import com.telmeno.domultiple.db.AppSetting;
import com.telmeno.domultiple.db.AppSettingDao;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.yljt.addgame.SkInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The telmeno view of the app's clone store (SkInfoUtils): one clone per package and virtual user.
 */
public class AppRepository {
    private static AppRepository instance;
    private final Context context;

    private AppRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppRepository getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppRepository(context);
        }
        return instance;
    }

    /** One row per stored clone, with its stored notification switch. */
    public List<AppSetting> getAppSettings() {
        List<AppSetting> settings = new ArrayList<>();
        for (SkNativeInfoBean2 info : SkInfoUtils.loadInfoList()) {
            settings.add(new AppSetting(info.getAppPackageName(), info.getUid(),
                    AppSettingDao.isEnabled(context, info.getAppPackageName(), info.getUid())));
        }
        return settings;
    }

    /**
     * The space number of the package's latest clone: virtual user uid is space uid+1, as the
     * clone names count them; 0 when the package has no clone.
     */
    public int getSpaceId(String packageName) {
        int spaceId = 0;
        for (SkNativeInfoBean2 info : SkInfoUtils.loadInfoList()) {
            if (info.getAppPackageName() != null && info.getAppPackageName().equals(packageName)) {
                spaceId = Math.max(spaceId, info.getUid() + 1);
            }
        }
        return spaceId;
    }
}

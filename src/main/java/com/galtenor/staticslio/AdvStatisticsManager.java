/*
 * Keeps a single instance that records ad statistics beans into local storage through the
 * data-access object. submit drops null or forbidden beans, then queues a priority task on the
 * shared dispatcher's executor. That task keeps a bean only if at least one column field holds a
 * non-default value and a control rule exists for its "funId,appId" key. It then either merges the
 * bean into the stored record and updates it, or stamps the current time and inserts it. Control
 * rules come from the dispatcher's advCtrlMap.
 */
package com.galtenor.staticslio;

import android.content.Context;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.beans.BaseBean;
import com.galtenor.staticslio.daoimpl.AdvDataImpl;
import com.galtenor.staticslio.util.DeviceInfoUtil;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.Map;

public class AdvStatisticsManager {
    public static final int TYPE_1001 = 1001;
    public static final int TYPE_1002 = 1002;
    public static final int TYPE_1003 = 1003;
    public static final int TYPE_2000 = 2000;

    public static final int FLAG_2 = 1 << 1;
    public static final int FLAG_4 = 1 << 2;
    public static final int FLAG_8 = 1 << 3;
    public static final int FLAG_16 = 1 << 4;
    public static final int FLAG_32 = 1 << 5;
    public static final int FLAG_64 = 1 << 6;
    public static final int FLAG_128 = 1 << 7;
    public static final int FLAG_256 = 1 << 8;
    public static final int FLAG_512 = 1 << 9;
    public static final int FLAG_1024 = 1 << 10;

    public static final String SEPARATOR = "||";
    private static final String TAG = "AdvStatisticsManager";
    private static AdvStatisticsManager instance;
    private Context context;
    AdvDataImpl advData;
    private String channelId;
    private OperateStaticsManager dispatcher;

    private AdvStatisticsManager(Context context) {
        this.context = context;
        dispatcher = OperateStaticsManager.getInstance(this.context);
        channelId = DeviceInfoUtil.getChannelId(this.context);
        advData = new AdvDataImpl(this.context);
    }

    /**
     * Returns null until the first call with a non-null context; later contexts are ignored
     * because the first instance is kept. Synchronization stops two threads from each building an
     * instance.
     */
    public static synchronized AdvStatisticsManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new AdvStatisticsManager(context);
        }
        return instance;
    }

    /**
     * Returns at once; storage happens later on the dispatcher's task thread, so callers cannot
     * rely on the bean being stored when this returns.
     */
    public void submit(final BaseBean bean) {
        if (bean == null || dispatcher == null) {
            return;
        }
        if (bean.isForbid()) {
            StatisticsUtil.logMessage("forbid " + bean);
            return;
        }

        dispatcher.executeTask(dispatcher.new PriorityTask() {
            @Override
            protected void doWork() {
                StatisticsUtil.logTagged(TAG, "setBean: " + bean.getmFunId() + "  " + bean.getAppId());
                StatisticsUtil.logTagged(TAG, "checkBeanValue(bean)>>>" + checkBeanValue(bean) + "checkConformControl(bean)>>>" + checkConformControl(bean));
                // Only beans with real column data and a matching control rule reach storage; all
                // others are dropped silently apart from the log line above.
                if (checkBeanValue(bean) && checkConformControl(bean)) {
                    BaseBean baseBean = (BaseBean) advData.query(bean);
                    // The query result counts as an existing record only when one of its own
                    // column fields holds a non-default value.
                    if (checkBeanValue(baseBean)) {
                        StatisticsUtil.logTagged(TAG, "AdvStatisticsManager setBean  checkBeanValue: true");
                        BaseBean resultBean = advData.inflateBean(baseBean, bean);
                        advData.update(resultBean);
                    } else {
                        StatisticsUtil.logTagged(TAG, "AdvStatisticsManager setBean checkBeanValue: false");
                        // The timestamp is set only for new records; on the update path the merged
                        // bean comes from inflateBean.
                        bean.setLastTime(System.currentTimeMillis());
                        advData.insert(bean);
                    }
                }
            }
        });
    }

    final boolean checkConformControl(BaseBean bean) {
        Map advCtrlMap = dispatcher.advCtrlMap;

        StatisticsUtil.logTagged(TAG, "checkConformControl:" + (bean.getmFunId() + "," + bean.getAppId()));
        // The key joins the two ids with a comma, so funId 1001 and appId 5 must appear in the map
        // as "1001,5".
        return advCtrlMap != null && advCtrlMap.containsKey(String.valueOf(bean.getmFunId() + "," + bean.getAppId()));
    }

    /**
     * False when there is no dispatcher or its rule map is null or empty.
     */
    public boolean hasControlRules() {
        return dispatcher != null
                && dispatcher.advCtrlMap != null
                && dispatcher.advCtrlMap.size() != 0;
    }

    /**
     * Scans only fields declared on the bean's concrete class, not inherited ones, and skips any
     * field marked with ID. It returns true at the first Column field whose text is not "null",
     * "0" or "false". For example, count=0 and enabled=false give false, but 0.0 gives true
     * because its text is "0.0".
     */
    final boolean checkBeanValue(BaseBean bean) {
        Field[] fields = bean.getClass().getDeclaredFields();

        for (Field field : fields) {
            // Needed so that private fields can be read by reflection.
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            ID id = field.getAnnotation(ID.class);
            if (column != null && id == null) {
                try {
                    String fieldValue = String.valueOf(field.get(bean));
                    if (fieldValue == null
                            || fieldValue.equals("null")
                            || fieldValue.equals("0")
                            || (fieldValue.equals("false"))) {
                        continue;
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    // A field that cannot be read is treated like an empty one, and the scan moves
                    // on to the next field.
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

}

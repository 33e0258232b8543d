/*
 * Turns stored statistics rows into '||'-joined upload strings, and merges rows that share a
 * primary key across two states. findAll loads rows through the inherited DAO and fills each
 * bean's mData. The values come from the device id, the channel and version meta values, and the
 * bean's own fields, in a layout chosen by the query bean's function id. mergeDataToDB pairs rows
 * in one state with rows of the same key in another state. It folds one row into the other through
 * inflateBean and setValue, writes the result and deletes the source row. Fields are matched by
 * reflection on the @Column and @ID annotations of each bean's own declared fields, so inherited
 * fields are not seen.
 */
package com.galtenor.staticslio.daoimpl;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.beans.BaseBean;
import com.galtenor.staticslio.beans.MainNewsBean;
import com.galtenor.staticslio.beans.OperationPointBean;
import com.galtenor.staticslio.beans.StatisticBean;
import com.galtenor.staticslio.beans.StayTimeBean;
import com.galtenor.staticslio.beans.StreamBean;
import com.galtenor.staticslio.beans.StreamStayTimeBean;
import com.galtenor.staticslio.b.TypeIds;
import com.galtenor.staticslio.dao.AdvDaoSupport;
import com.galtenor.staticslio.util.DeviceInfoUtil;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvDataImpl extends AdvDaoSupport<BaseBean> {


    private static final String TAG = "AdvDataImpl";

    public AdvDataImpl(Context cxt) {
        super(cxt);
    }

    /**
     * Returns null, not an empty list, when the inherited query finds nothing. Otherwise it
     * returns a new list holding only the beans whose function id matched a branch below, so an
     * unmatched id gives an empty list. Each row is cast to the subtype for its id, so a row of
     * another type raises ClassCastException.
     */
    @Override
    public List<BaseBean> findAll(BaseBean obj) {
        List<BaseBean> listResult = super.findAll(obj);
        if (listResult == null || listResult.size() == 0) {
            return null;
        }

        List<BaseBean> list = new ArrayList<BaseBean>();
        //替换其中的变量
        String deviceId = DeviceInfoUtil.getDeviceUid(mContext);
        String maChan = StatisticsUtil.getMetaValue(mContext, "MainChId");
        String sub = StatisticsUtil.getMetaValue(mContext, "SubChId");
        String ver = StatisticsUtil.getMetaValue(mContext, "VersionCode");
        StatisticsUtil.getDeviceModel();
        StatisticsUtil.getSdkVersion();
        StatisticsUtil.getOsVersion();
        int funcId = obj.getmFunId();
        // Id 3000 expects OperationPointBean rows and 3001 expects StayTimeBean rows. Example:
        // funId 3000, type 2, count 5 and lastTime 123 give
        // '3000||dev||main||sub||ver||2||5||123'. A null meta value is appended as the text null.
        switch (funcId) {
            case 3000: {
                for (BaseBean temp : listResult) {
                    OperationPointBean operationPointBean = (OperationPointBean) temp;
                    StringBuffer sb = new StringBuffer();
                    sb.append(operationPointBean.getmFunId() + "||");
                    sb.append(deviceId + "||");
                    sb.append(maChan + "||");
                    sb.append(sub + "||");
                    sb.append(ver + "||");
                    sb.append(operationPointBean.getType() + "||");
                    sb.append(operationPointBean.getCount() + "||");
                    sb.append(operationPointBean.getLastTime());
                    operationPointBean.setmData(sb.toString());
                    list.add(operationPointBean);
                }
            }
            break;
            case 3001: {
                for (BaseBean temp : listResult) {
                    StayTimeBean stayTimeBean = (StayTimeBean) temp;
                    StringBuffer sb = new StringBuffer();
                    sb.append(stayTimeBean.getmFunId() + "||");
                    sb.append(deviceId + "||");
                    sb.append(maChan + "||");
                    sb.append(sub + "||");
                    sb.append(ver + "||");
                    sb.append(stayTimeBean.getType() + "||");
                    sb.append(stayTimeBean.getStayTime() + "||");
                    sb.append(stayTimeBean.getLastTime());
                    stayTimeBean.setmData(sb.toString());
                    list.add(stayTimeBean);
                }
            }
            break;
        }
        // The news and stream ids 4000, 4001 and 4002 put an action type or channel id before
        // their counts; 4002 has no action type.
        switch (funcId) {
            case 4000: {
                for (BaseBean temp : listResult) {
                    MainNewsBean bean = (MainNewsBean) temp;
                    StringBuffer sb = new StringBuffer();
                    sb.append(bean.getmFunId() + "||");
                    sb.append(deviceId + "||");
                    sb.append(maChan + "||");
                    sb.append(sub + "||");
                    sb.append(ver + "||");
                    sb.append(bean.getActionType() + "||");
                    sb.append(bean.getPosition() + "||");
                    sb.append(bean.getNewsCount() + "||");
                    sb.append(bean.getLastTime());
                    bean.setmData(sb.toString());
                    list.add(bean);
                }
            }
            break;
            case 4001: {
                for (BaseBean temp : listResult) {
                    StreamBean bean = (StreamBean) temp;
                    StringBuffer sb = new StringBuffer();
                    sb.append(bean.getmFunId() + "||");
                    sb.append(deviceId + "||");
                    sb.append(maChan + "||");
                    sb.append(sub + "||");
                    sb.append(ver + "||");
                    sb.append(bean.getActionType() + "||");
                    sb.append(bean.getChannelId() + "||");
                    sb.append(bean.getStreamCount() + "||");
                    sb.append(bean.getLastTime());
                    bean.setmData(sb.toString());
                    list.add(bean);
                }
            }
            break;
            case 4002: {
                for (BaseBean temp : listResult) {
                    StreamStayTimeBean bean = (StreamStayTimeBean) temp;
                    StringBuffer sb = new StringBuffer();
                    sb.append(bean.getmFunId() + "||");
                    sb.append(deviceId + "||");
                    sb.append(maChan + "||");
                    sb.append(sub + "||");
                    sb.append(ver + "||");
                    sb.append(bean.getChannelId() + "||");
                    sb.append(bean.getStayTime() + "||");
                    sb.append(bean.getLastTime());
                    bean.setmData(sb.toString());
                    list.add(bean);
                }
            }
            break;
        }

        // Rows for TypeIds.currentId are StatisticBean and get the long format from
        // generateDataOfStatisticBean.
        if (funcId == TypeIds.currentId) {
            for (BaseBean temp : listResult) {
                StatisticBean statisticBean = (StatisticBean) temp;
                statisticBean.setmData(generateDataOfStatisticBean(mContext, statisticBean).toString());
                list.add(statisticBean);
            }
        }
        return list;
    }

    /**
     * Builds a 28-field record: the five common leading fields, the encoded id, four primary keys,
     * ten int keys, two long keys, two string keys, device model, SDK and OS versions. It ends
     * with buildBaseParams, which has no trailing separator. Meta values are looked up again on
     * every call.
     */
    public static StringBuffer generateDataOfStatisticBean(Context mContext, StatisticBean temp) {
        String deviceId = DeviceInfoUtil.getDeviceUid(mContext);
        String mainChan = StatisticsUtil.getMetaValue(mContext, "MainChId");
        String sub = StatisticsUtil.getMetaValue(mContext, "SubChId");
        String ver = StatisticsUtil.getMetaValue(mContext, "VersionCode");
        String device_model = StatisticsUtil.getDeviceModel();
        String sdk_ver = StatisticsUtil.getSdkVersion();
        String os_ver = StatisticsUtil.getOsVersion();
        temp.getmFunId();

        StringBuffer sb = new StringBuffer();
        sb.append(temp.getmFunId() + "||");
        sb.append(deviceId + "||");
        sb.append(mainChan + "||");
        sb.append(sub + "||");
        sb.append(ver + "||");
        sb.append(StatisticsUtil.getValueBits(temp.getId()) + "||");
        sb.append(temp.getPriKey1() + "||");
        sb.append(temp.getPriKey2() + "||");
        sb.append(temp.getPriKey3() + "||");
        sb.append(temp.getPriKey4() + "||");
        sb.append(temp.getIntKey0() + "||");
        sb.append(temp.getIntKey1() + "||");
        sb.append(temp.getIntKey2() + "||");
        sb.append(temp.getIntKey3() + "||");
        sb.append(temp.getIntKey4() + "||");
        sb.append(temp.getIntKey5() + "||");
        sb.append(temp.getIntKey6() + "||");
        sb.append(temp.getIntKey7() + "||");
        sb.append(temp.getIntKey8() + "||");
        sb.append(temp.getIntKey9() + "||");
        sb.append(temp.getLongKey1() + "||");
        sb.append(temp.getLongKey2() + "||");
        sb.append(temp.getStringKey1() + "||");
        sb.append(temp.getStringKey2() + "||");
        sb.append(device_model + "||");
        sb.append(sdk_ver + "||");
        sb.append(os_ver + "||");
        sb.append(StatisticsUtil.buildBaseParams(mContext));

        return sb;
    }

    /**
     * Cap in characters for the comma-joined stringKey1 value: 8 * 1024 = 8192.
     */
    private static final int STRING_MAX_LENGTH = 8 * 1024;

    /**
     * The bean holds the new state only while updateState runs, and updateState receives both the
     * new and the old state. The old state is then restored, so the caller's bean is unchanged.
     * Returns updateState's count.
     */
    public int updataDBState(BaseBean time, int state) {
        int oldState = time.getmState();
        time.setmState(state);
        int count = updateState(time, state, oldState);
        time.setmState(oldState);
        return count;
    }

    /**
     * Walks the chain linked through getmNext, stamping each node with state before deleting it
     * and summing the delete counts. A null start returns 0. Unlike updataDBState, the new state
     * is left on the beans.
     */
    public int deleteDataState(BaseBean time, int state) {
        int total = 0;
        BaseBean currentTime = time;
        while (currentTime != null) {
            currentTime.setmState(state);
            total += delete(currentTime);
            currentTime = currentTime.getmNext();
        }
        return total;
    }

    /**
     * Queries rows with temp's primary key, once with mState=state and once with mState=state2 as
     * the extra condition. Returns true only when a state row was merged into a matching state2
     * row and then deleted. Every other path returns false.
     */
    public boolean mergeDataToDB(BaseBean temp, int state, int state2) {
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("mState", "" + state);
        List<BaseBean> list = findByPrimary(temp, null, hashMap);

        hashMap.clear();
        hashMap.put("mState", "" + state2);
        List<BaseBean> list1 = findByPrimary(temp, null, hashMap);

        if (list1 != null && list1.size() != 0 || (list != null && list.size() != 0)) {
            // With state2 rows but no state rows there is nothing to merge.
            if (list == null || list.size() == 0) {
                return false;
            }

            // With no state2 rows, each state row goes through updataDBState. The bean is set to
            // state2 first, so updateState receives state as the new value and state2 as the old
            // one, and the bean ends holding state2. This branch still returns false.
            if (list1 == null || list1.size() == 0) {
                for (BaseBean time : list) {
                    List<String> value1 = getPrimaryValue(time, "mState");
                    if (value1 != null && value1.size() != 0) {
                        time.setmState(state2);
                        StatisticsUtil.logTagged(TAG, "mergeDataToDB   updataDBState  count=" + updataDBState(time, state));
                    } else {
                        // A bean with no primary key values ends the loop early.
                        return false;
                    }
                }
                return false;
            }

            boolean result = false;
            for (BaseBean time : list) {
                List<String> value1 = getPrimaryValue(time, "mState");
                if (value1 == null || value1.size() == 0) {
                    return result;
                }
                BaseBean temp1 = null;
                for (BaseBean time2 : list1) {
                    List<String> value2 = getPrimaryValue(time2, "mState");
                    // Key lists are compared position by position, so both must follow the same
                    // declared-field order. An empty list or a size mismatch ends the whole merge
                    // with the result so far.
                    if (value2 == null || value2.size() == 0 || value1.size() != value2.size()) {
                        return result;
                    }

                    boolean isEqual = true;
                    for (int i = 0; i < value2.size(); i++) {
                        // Letter case is ignored, so keys that differ only in case count as equal.
                        if (!value1.get(i).equalsIgnoreCase(value2.get(i))) {
                            isEqual = false;
                        }
                    }
                    if (isEqual) {
                        // The bean takes time2's state so the merged update carries it, while
                        // inflateBean adds time2's values into time. inflateBean returns the bean
                        // it was given, so temp1 and time are the same object. Restoring the old
                        // state lets delete target the original row.
                        int oldState = time.getmState();
                        time.setmState(time2.getmState());
                        temp1 = inflateBean(time, time2);
                        update(temp1);
                        time.setmState(oldState);
                        int delete = delete(time);
                        // If nothing was deleted the merge stops. After a match the inner loop
                        // breaks, so each state row merges into at most one state2 row.
                        if (delete == 0) {
                            return result;
                        }
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
        return false;
    }

    public BaseBean inflateBean(BaseBean bean, BaseBean value) {
        Class cls = value.getClass();
        try {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column == null)
                    continue;
                String columName = String.valueOf(column.value());
                if (columName == null)
                    continue;
                String value1 = String.valueOf(field.get(value));
                Class<?> temp = field.getType();
                if (StatisticsUtil.isValidValue(value1, temp)) {
                    if (temp == int.class) {
                        int value3 = Integer.parseInt(value1);
                        bean = setValue(bean, columName, value3);
                    } else if (temp == long.class) {
                        long value3 = Long.parseLong(value1);
                        bean = setValue(bean, columName, value3);
                    } else if (temp == boolean.class) {
                        boolean value3 = Boolean.parseBoolean(value1);
                        bean = setValue(bean, columName, value3);
                    } else {
                        bean = setValue(bean, columName, value1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    private BaseBean setValue(BaseBean bean, String columnName, Object value) {
        Class maChanCls = bean.getClass();
        try {
            Field[] fields = maChanCls.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                String column1 = null;
                if (column != null) {
                    column1 = String.valueOf(column.value());
                }

                if (columnName == null || column1 == null || !column1.equals(columnName)) {
                    continue;
                }
                String value2 = String.valueOf(field.get(bean));
                if (!column1.equalsIgnoreCase("mState")) {
                    if (column1.equalsIgnoreCase("lastTime") || column1.equalsIgnoreCase("longKey2")) {
                        // Times are replaced, not summed: 100 merged with 250 gives 250.
                        long time = Long.valueOf(value.toString());
                        field.set(bean, time);
                        continue;
                    }
                    if (column1.equalsIgnoreCase("stringKey1")) {
                        String string = value.toString();
                        // An empty current value is replaced. Otherwise 'a,b' merged with 'c'
                        // gives 'a,b,c', and then the cap is applied. A null field reads as the
                        // text null here, which is not empty.
                        if (!TextUtils.isEmpty(value2)) {
                            //拼接
                            string = value2 + "," + string;
                            string = getLimitLengthString(string);
                        }
                        field.set(bean, string);
                        continue;
                    }

                    ID id = field.getAnnotation(ID.class);
                    if (id == null) {
                        //非主键
                        if (field.getType() == int.class) {
                            // Counters add up: 3 merged with 5 becomes 8. A non-numeric current
                            // value throws, and the bean is returned without this field changed.
                            int value1 = Integer.parseInt(value2) + Integer.valueOf(value.toString());
                            field.set(bean, value1);
                        } else if (field.getType() == long.class) {
                            long value1 = Long.parseLong(value2) + Long.valueOf(value.toString());
                            field.set(bean, value1);
                        } else if (field.getType() == boolean.class) {
                            boolean value1 = Boolean.parseBoolean(value.toString());
                            field.set(bean, value1);
                        } else {
                            field.set(bean, value.toString());
                        }
                    } else {
                        //主键
                        if (field.getType() == int.class) {
                            // Key fields are overwritten, not summed.
                            field.set(bean, Integer.valueOf(value.toString()));
                        } else if (field.getType() == long.class) {
                            field.set(bean, Long.valueOf(value.toString()));
                        } else if (field.getType() == boolean.class) {
                            field.set(bean, Boolean.parseBoolean(value.toString()));
                        } else {
                            field.set(bean, value.toString());
                        }
                    }
                    return bean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Strings of up to 8192 characters are returned untouched. Longer ones are first trimmed by
     * whole JSON objects. If still too long, the last comma-separated segment is dropped, and if
     * needed the text is cut at 8192 and then back to its last comma. Example: 9000 characters
     * with the last comma at 8500 become 8500, then 8192, then end at the last comma before that.
     * Text with no comma is cut at exactly 8192.
     */
    private String getLimitLengthString(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (string.length() > STRING_MAX_LENGTH) {
                string = getLimitJson(string);
                if (string.length() <= STRING_MAX_LENGTH) {
                    return string;
                }
                try {
                    if (!string.contains(",")) {
                        string = string.substring(0, STRING_MAX_LENGTH);
                    } else {
                        string = string.substring(0, string.lastIndexOf(","));
                        if (string.length() > STRING_MAX_LENGTH) {
                            string = string.substring(0, STRING_MAX_LENGTH);
                            if (string.contains(",")) {
                                string = string.substring(0, string.lastIndexOf(","));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return string;
    }

    /**
     * Only text containing both braces is treated as JSON; other text is returned as is. Every
     * space is removed first, so the result may be shorter even when no object is dropped. The
     * comma-joined objects are wrapped in brackets and parsed as one array. If parsing fails, the
     * space-free text is returned.
     */
    private String getLimitJson(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        if (string.contains("{") && string.contains("}")) {
            string = string.trim();
            string = string.replace(" ", "");
        } else {
            return string;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray("[" + string + "]");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray == null) {
            return string;
        }

        try {
            // diff is how many characters must go. Objects are counted from the end, each with one
            // comma, until the total reaches diff, and that object and the ones after it are
            // dropped. Example: length 8300 gives diff 108, and trailing objects of 60 and 50
            // characters give 61 then 112, so both go. Lengths are measured on re-serialised
            // objects.
            int diff = string.length() - STRING_MAX_LENGTH;
            int total = 0;
            int index = 0;
            JSONObject jsonObject;
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                // The first object is never dropped. Reaching index 0, or meeting an element that
                // is not an object, returns the text untrimmed.
                if (i == 0) {
                    return string;
                }
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    return string;
                }

                total += jsonObject.toString().length() + 1;
                if (total >= diff) {
                    index = i;
                    break;
                }
            }

            JSONArray jsonArrayTemp = new JSONArray();
            for (int i = 0; i < index; i++) {
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    return string;
                }

                jsonArrayTemp.put(jsonObject);
            }
            // Stripping the array brackets makes the result comma-joined again, like the stored
            // value.
            string = jsonArrayTemp.toString();
            string = string.substring(1);
            string = string.substring(0, string.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    public List<String> getPrimaryValue(BaseBean time, String state) {
        Class cls = time.getClass();
        Field[] fields = cls.getDeclaredFields();
        List<String> list = new ArrayList<String>();
        for (Field field : fields) {
            field.setAccessible(true);
            ID id = field.getAnnotation(ID.class);
            Column column = field.getAnnotation(Column.class);
            if (id != null && column != null) {
                try {
                    if (column.value().equalsIgnoreCase(state)) {
                        continue;
                    } else {
                        list.add(String.valueOf(field.get(time)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}

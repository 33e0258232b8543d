package com.galtenor.staticslio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;
import com.galtenor.staticslio.beans.BaseBean;
import com.galtenor.staticslio.schema.StatisticsSchema;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统计数据库的通用访问: 表名取自 @TableName, 列取自 @Column, 主键为所有 @ID 列
 */
public class AdvDaoSupport<T extends BaseBean> {
    private static final String TAG = "AdvDaoSupport";

    private static DbHelper dbHelper;
    private static final Set<String> createdTables = new HashSet<>();

    protected Context mContext;

    public AdvDaoSupport(Context context) {
        mContext = context;
    }

    /**
     * 统计数据库 lio_statistics.db, 各表在第一次使用时建立
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            synchronized (createdTables) {
                createdTables.clear();
            }
        }
        return dbHelper.getWritableDatabase();
    }

    private SQLiteDatabase openTable(Class<?> cls) {
        SQLiteDatabase db = getDatabase(mContext);
        String table = tableOf(cls);
        synchronized (createdTables) {
            if (!createdTables.contains(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
                boolean first = true;
                for (Field field : cls.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column == null) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    String sqlType = (type == int.class || type == long.class) ? "INTEGER"
                            : type == float.class ? "REAL" : "TEXT";
                    sql.append(first ? "" : ", ").append(column.value()).append(' ').append(sqlType);
                    first = false;
                }
                sql.append(")");
                db.execSQL(sql.toString());
                createdTables.add(table);
            }
        }
        return db;
    }

    private static String tableOf(Class<?> cls) {
        TableName tableName = cls.getAnnotation(TableName.class);
        return tableName != null ? tableName.value() : cls.getSimpleName();
    }

    private static ContentValues valuesOf(BaseBean bean) {
        ContentValues values = bean.toContentValues();
        values.remove(BaseBean.TABLE_NAME);
        return values;
    }

    /**
     * 主键条件: 各 @ID 列等于 bean 的值, replace 中给出的列改用其值
     */
    private static String[] keyWhere(BaseBean bean, Map<String, String> replace) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Field field : bean.getClass().getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || field.getAnnotation(ID.class) == null) {
                continue;
            }
            field.setAccessible(true);
            String value;
            if (replace != null && replace.containsKey(column.value())) {
                value = replace.get(column.value());
            } else {
                try {
                    value = String.valueOf(field.get(bean));
                } catch (IllegalAccessException e) {
                    continue;
                }
            }
            where.append(where.length() == 0 ? "" : " AND ").append(column.value()).append(" = ?");
            args.add(value);
        }
        String[] result = new String[args.size() + 1];
        result[0] = where.toString();
        for (int i = 0; i < args.size(); i++) {
            result[i + 1] = args.get(i);
        }
        return result;
    }

    private static String[] argsOf(String[] where) {
        String[] args = new String[where.length - 1];
        System.arraycopy(where, 1, args, 0, args.length);
        return args;
    }

    @SuppressWarnings("unchecked")
    private List<T> readRows(Class<?> cls, Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                values.put(BaseBean.TABLE_NAME, tableOf(cls));
                T bean = (T) cls.newInstance();
                bean.fillField(values);
                list.add(bean);
            }
        } catch (Exception e) {
            StatisticsUtil.logException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public List<T> findAll(T obj) {
        Class<?> cls = obj.getClass();
        SQLiteDatabase db = openTable(cls);
        return readRows(cls, db.query(tableOf(cls), null, null, null, null, null, null));
    }

    /**
     * 取与 obj 主键相同的一行; 没有时返回一个空的同类对象
     */
    public Object query(T obj) {
        List<T> list = findByPrimary(obj, null, null);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        try {
            return obj.getClass().newInstance();
        } catch (Exception e) {
            StatisticsUtil.logException(e);
            return null;
        }
    }

    public List<T> findByPrimary(T obj, String orderBy, Map<String, String> replace) {
        Class<?> cls = obj.getClass();
        SQLiteDatabase db = openTable(cls);
        String[] where = keyWhere(obj, replace);
        return readRows(cls, db.query(tableOf(cls), null, where[0], argsOf(where), null, null, orderBy));
    }

    public long insert(T obj) {
        SQLiteDatabase db = openTable(obj.getClass());
        return db.insert(tableOf(obj.getClass()), null, valuesOf(obj));
    }

    public int update(T obj) {
        SQLiteDatabase db = openTable(obj.getClass());
        String[] where = keyWhere(obj, null);
        return db.update(tableOf(obj.getClass()), valuesOf(obj), where[0], argsOf(where));
    }

    public int delete(T obj) {
        SQLiteDatabase db = openTable(obj.getClass());
        String[] where = keyWhere(obj, null);
        return db.delete(tableOf(obj.getClass()), where[0], argsOf(where));
    }

    /**
     * 把主键与 obj 相同且状态为 state 的行改为 newState
     */
    public int updateState(T obj, int state, int newState) {
        SQLiteDatabase db = openTable(obj.getClass());
        Map<String, String> replace = new java.util.HashMap<>();
        replace.put(StatisticsSchema.STATE_KEY, String.valueOf(state));
        String[] where = keyWhere(obj, replace);
        ContentValues values = new ContentValues();
        values.put(StatisticsSchema.STATE_KEY, newState);
        return db.update(tableOf(obj.getClass()), values, where[0], argsOf(where));
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, StatisticsSchema.DATABASE_FILE_NAME, null, StatisticsSchema.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 各表在第一次使用时建立
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

/*
 * Abstract base for records that are converted to ContentValues and back by reflection over
 * Column-annotated fields. toContentValues puts the class's TableName under the TABLE_NAME key and
 * each column's value as a string. fillField reads those keys back and parses each one by its
 * field type. Subclasses keep their state, retry count, payload and next link behind the abstract
 * accessors, and the constants here supply the state and data handling codes those accessors
 * carry.
 */
package com.galtenor.staticslio.beans;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;

import java.lang.reflect.Field;

/**
 * 数据基类
 */
public abstract class BaseBean {
  public static final String TABLE_NAME = "TableName";
  private static final String TAG = "BaseBean";

  public static String class_id;

  public static final int MAX_RETRY_COUNT = 3;

  /**
   * 不压缩
   */
  public static final int DATAHANDLECODE_NONE = 0;
  /**
   * 压缩
   */
  public static final int DATAHANDLECODE_ZIP = 1;
  /**
   * 加密
   */
  public static final int DATAHANDLECODE_ENCODE = 2;
  /**
   * 加密和压缩
   */
  public static final int DATAHANDLECODE_ENCODE_ZIP = 3;

  public static final int STATE_NORMAL = 0;// 正常
  public static final int STATE_POSTING = 1;// 发送中
  public static final int STATE_POSTFAILED = 2;// 发送失败
  public static final int STATE_POSTED = 3;// 发送成功
  public static final int STATE_POST_ERROR_DECODE = 4;// 解码失败
  /**
   * Type code from TypeIds that identifies the subclass; the subclasses here also return it from
   * getmFunId.
   */
  public abstract int getTypeID();

  /**
   * Link to another record, so records can form a singly linked chain.
   */
  public abstract BaseBean getmNext();

  public abstract void setmNext(BaseBean next);

  public abstract int getmFunId();

  public abstract void setmFunId(int funId);


  public abstract int getmReTryCount();

  public abstract void setmReTryCount(int retryCount);

  public abstract String getmData();

  public abstract void setmData(String data);

  public abstract int getmState();

  public abstract void setmState(int state);

  public abstract int getmDataOption();

  public abstract void setmDataOption(int dataOption);

  public abstract long getLastTime();

  public abstract void setLastTime(long lastTime);

  public boolean isForbid() {
    return forbid;
  }

  public void setForbid(boolean forbid) {
    this.forbid = forbid;
  }

  /**
   * Public, so it can be set directly as well as through setForbid; it has no Column, so it is
   * never converted.
   */
  public boolean forbid = false;
  /** 用于区分上传服务器的ID */
  private int appId;

  public boolean isNewBehave() {
    return false;
  }

  /**
   * The subclasses here override getAppId and setAppId with their own annotated appId field,
   * because reflection does not see this private field.
   */
  public int getAppId() {
    return appId;
  }

  public void setAppId(int appId) {
    this.appId = appId;
  }

  /**
   * 将属性赋值到ContentValues中
   */
  public ContentValues toContentValues() {
    ContentValues contentValues = new ContentValues();
    // The table name travels with the columns under TABLE_NAME, so fillField can check which table
    // a set of values came from.
    TableName tn = getClass().getAnnotation(TableName.class);
    if (tn != null) {
      contentValues.put(TABLE_NAME, tn.value());
    }
    // getDeclaredFields returns only the runtime subclass's own fields, not inherited ones such as
    // appId or forbid, so each subclass must declare its annotated fields itself.
    for (Field field : getClass().getDeclaredFields()) {
      // Required because the annotated fields are private.
      field.setAccessible(true);
      Column column = field.getAnnotation(Column.class);
      if (column != null) {
        String columnName = column.value();
        try {
          Object fieldValue = field.get(this);
          // Every value is stored as a string. For example, int 3000 becomes "3000"; a null object
          // stays null.
          String columnValue = fieldValue == null ? null : String.valueOf(fieldValue);
          ID id = field.getAnnotation(ID.class);
          if (id!= null && id.isPrimaryKey()) {
            contentValues.put(columnName, columnValue);
          } else {
            contentValues.put(columnName, columnValue);
          }
        } catch (Exception e) {
          // A field that cannot be read is skipped, and the remaining fields are still added.
          e.printStackTrace();
        }
      }
    }
    return contentValues;
  }

  /**
   * 根据contentValues赋值属性
   */
  public void fillField(ContentValues contentValues) {
    TableName table = getClass().getAnnotation(TableName.class);
    // A missing or different table name is only logged; filling still goes ahead.
    if(table == null ||!TextUtils.equals(contentValues.getAsString(TABLE_NAME), table.value())) {
      Log.e(TAG, "fillField: no table "+table+"\t"+contentValues.getAsString(TABLE_NAME));
    }
    // One try wraps the whole loop. The first parse failure, such as a missing or non-numeric int
    // column, stops filling, leaves the fields not yet reached unchanged, and is only logged.
    try {
      for (Field field : getClass().getDeclaredFields()) {
        field.setAccessible(true);
        Column column = field.getAnnotation(Column.class);
        if (column != null) {
          String columnName = column.value();
          // Values come back as strings and are parsed by the field's declared type. For example,
          // "3000" in an int field becomes 3000.
          String value = contentValues.getAsString(columnName);
          if (field.getType() == int.class) {
            field.set(this, Integer.parseInt(value));
          } else if (field.getType() == long.class) {
            field.set(this, Long.parseLong(value));
          } else if (field.getType() == float.class) {
            field.set(this, Float.parseFloat(value));
          } else if (field.getType() == boolean.class) {
            // parseBoolean gives true only for "true" ignoring case; any other value, including
            // null, gives false.
            field.set(this, Boolean.parseBoolean(value));
          } else {
            // The raw string is assigned as is, which suits String fields; for other types set
            // throws, and the catch below logs it.
            field.set(this, value);
          }

        }
      }
    } catch (Exception e) {
      Log.e(TAG, "fillField: "+e);
    }
  }
}

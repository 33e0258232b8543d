/*
 * Plain record of per-app control settings, mapped to table control_adv_info through Column
 * annotations. It does not extend BaseBean, so the reflective toContentValues and fillField there
 * do not apply to it. appId and statId are the fields marked as key.
 */
package com.galtenor.staticslio.beans;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;

@TableName("control_adv_info")
public class AdvCtrlBean {
  /** 应用id */
  @Column("appid")
  @ID(isPrimaryKey = true)
  private int appId;
  /** 内部id区分类型 */
  @Column("statId")
  @ID(isPrimaryKey = true)
  private int statId;
  /** 行为标记位 */
  @Column("behaveFlag")
  private int behaveFlag;
  /** 行为上传周期 */
  @Column("uploadCycle")
  private long uploadCycle;
  /** 有效时长 */
  @Column("validTime")
  private long validTime;

  /**
   * No-argument constructor; every field stays zero until a setter assigns it.
   */
  public AdvCtrlBean() {

  }

  public AdvCtrlBean(int appId, int statId, int behaveFlag, long uploadCycle, long validTime) {
    this.appId = appId;
    this.statId = statId;
    this.behaveFlag = behaveFlag;
    this.uploadCycle = uploadCycle;
    this.validTime = validTime;
  }

  public long getValidTime() {
    return validTime;
  }

  public void setValidTime(long validTime) {
    this.validTime = validTime;
  }

  public int getBehaveFlag() {
    return behaveFlag;
  }

  public void setBehaveFlag(int behaveFlag) {
    this.behaveFlag = behaveFlag;
  }

  public int getAppId() {
    return appId;
  }

  public void setAppId(int appId) {
    this.appId = appId;
  }

  public int getStatId() {
    return statId;
  }

  public void setStatId(int statId) {
    this.statId = statId;
  }

  public long getUploadCycle() {
    return uploadCycle;
  }

  public void setUploadCycle(long uploadCycle) {
    this.uploadCycle = uploadCycle;
  }

  /**
   * Prints the five column fields in their declared order.
   */
  @Override public String toString() {
    return "AdvCtrlBean{" +
        "appId=" + appId +
        ", statId=" + statId +
        ", behaveFlag=" + behaveFlag +
        ", uploadCycle=" + uploadCycle +
        ", validTime=" + validTime +
        '}';
  }
}

/*
 * Integer type codes that the beans return from getTypeID and getmFunId, plus a public static id
 * that any code can change.
 */
package com.galtenor.staticslio.b;

public class TypeIds {
  public static final int TYPE_OPERATION_POINT = 3000;
  public static final int TYPE_OPERATION_POINT_ALT = 3001;
  //新闻
  public static final int TYPE_MAIN_NEWS = 4000;
  public static final int TYPE_MAIN_NEWS_ALT = 4001;
  public static final int TYPE_MAIN_NEWS_EXT = 4002;

  public static int currentId = 0;
}

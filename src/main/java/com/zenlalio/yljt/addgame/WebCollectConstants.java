/*
 * Holds the table and column names used for stored web page favourites.
 */
package com.zenlalio.yljt.addgame;

/**
 * 网页收藏
 */
public interface WebCollectConstants {

    String TABLE_NAME = "web_collect_info";

    String COLUMN_ID = "_id";

    String COLUMN_TITLES = "titles";

    String COLUMN_LINK_URL = "link_url";

    String COLUMN_ICON_URL = "icon_url";

    String COLUMN_DESC = "descz";


}

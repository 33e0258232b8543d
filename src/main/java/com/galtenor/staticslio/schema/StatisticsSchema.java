/*
 * Gathers, as string constants, the file name of the statistics database, its table names and the
 * key and column names used in them, along with an integer schema version. Code that creates,
 * upgrades or queries the store can share these names instead of repeating literals. Every field
 * of an interface is implicitly public, static and final. The String and int values here are
 * compile-time constants, so they are copied into each class that reads them.
 */
package com.galtenor.staticslio.schema;

/**
 * Holds constants only, so callers can refer to them as StatisticsSchema.NAME without implementing
 * the interface.
 */
public interface StatisticsSchema {

    /**
     * 精确统计表
     */
    String STATISTICS_TABLE_NAME = "statistics_table_info";

    /**
     * 应用id
     */
    String APP_ID_KEY = "appid";

    /**
     * 展示次数
     */
    String SHOW_COUNT_KEY = "showCnt";

    /**
     * 点击次数
     */
    String CLICK_COUNT_KEY = "clickCnt";

    /**
     * 请求次数
     */
    String ASK_COUNT_KEY = "askCnt";

    /**
     * 请求成功次数
     */
    String ASK_SUCCESS_COUNT_KEY = "askSuccCnt";

    /**
     * 下载次数
     */
    String DOWN_COUNT_KEY = "downCnt";

    /**
     * 下载成功次数
     */
    String DOWN_SUCCESS_COUNT_KEY = "downSuccCnt";

    /**
     * 安装次数
     */
    String INSTALL_COUNT_KEY = "installCnt";

    /**
     * 安装成功次数
     */
    String INSTALL_SUCCESS_COUNT_KEY = "installSuccCnt";

    /**
     * 打开次数
     */
    String LAUNCH_COUNT_KEY = "launchCnt";

    /**
     * 删除次数
     */
    String DELETE_COUNT_KEY = "deleteCnt";

    /**
     * 自动删除次数
     */
    String AUTO_DELETE_COUNT_KEY = "autoDeleteCnt";

    /**
     * 上次时间
     */
    String LAST_TIME_KEY = "lastTime";

    /**
     * 数据来源
     */
    String SOURCE_DATA_KEY = "sourceData";

    /**
     * 数据类别
     */
    String TYPE_DATA_KEY = "typeData";

    /**
     * 位置信息
     */
    String POSITION_DATA_KEY = "positionData";

    /**
     * 关键操作点类型
     */
    String OPERATION_POINT_TYPE_KEY = "operationPointType";

    /**
     * 关键操作点次数
     */
    String OPERATION_POINT_COUNT_KEY = "operationPointCount";

    /**
     * 停留时间类型
     */
    String STAY_TIME_TYPE_KEY = "stayTimeType";

    /**
     * 停留时间
     */
    String STAY_TIME_KEY = "stayTime";

    /**
     * 关键行为类型
     */
    String ACTION_TYPE_KEY = "actionType";

    /**
     * 渠道号
     */
    String CHANNEL_ID_KEY = "channelId";

    /**
     * 流数量
     */
    String STREAM_COUNT_KEY = "streamCount";

    /**
     * 位置
     */
    String POSITION_KEY = "position";

    /**
     * 新闻数量
     */
    String NEWS_COUNT_KEY = "newsCount";

    /**
     * 记录id
     */
    String RECORD_ID_KEY = "id";

    /**
     * 状态
     */
    String STATE_KEY = "mState";

    /**
     * 第一主键
     */
    String PRIMARY_KEY_1 = "priKey1";
    /**
     * 第二主键
     */
    String PRIMARY_KEY_2 = "priKey2";
    /**
     * 第三主键
     */
    String PRIMARY_KEY_3 = "priKey3";
    /**
     * 第四主键
     */
    String PRIMARY_KEY_4 = "priKey4";

    /**
     * int0
     */
    String INT_KEY_0 = "intKey0";
    /**
     * int1
     */
    String INT_KEY_1 = "intKey1";
    /**
     * int2
     */
    String INT_KEY_2 = "intKey2";
    /**
     * int3
     */
    String INT_KEY_3 = "intKey3";
    /**
     * int4
     */
    String INT_KEY_4 = "intKey4";
    /**
     * int5
     */
    String INT_KEY_5 = "intKey5";
    /**
     * int6
     */
    String INT_KEY_6 = "intKey6";
    /**
     * int7
     */
    String INT_KEY_7 = "intKey7";
    /**
     * int8
     */
    String INT_KEY_8 = "intKey8";
    /**
     * int9
     */
    String INT_KEY_9 = "intKey9";

    /**
     * long1
     */
    String LONG_KEY_1 = "longKey1";

    /**
     * long2
     */
    String LONG_KEY_2 = "longKey2";

    /**
     * 字符串key1
     */
    String STRING_KEY_1 = "stringKey1";
    /**
     * 字符串key2
     */
    String STRING_KEY_2 = "stringKey2";

    /**
     * 上传周期
     */
    String UPLOAD_CYCLE_KEY = "uploadCycle";

    /**
     * 统计item id
     */
    String STAT_ID_KEY = "statId";

    /**
     * 行为标志
     */
    String BEHAVE_FLAG_KEY = "behaveFlag";

    /**
     * 有效时间
     */
    String VALID_TIME_KEY = "validTime";

    /**
     * Integer version of the database schema. Because it is inlined at compile time, a class
     * compiled against an older value keeps seeing that value until it is rebuilt.
     */
    int DATABASE_VERSION = 4;

    /**
     * Any code that opens the database by this name depends on it. Changing the value points such
     * code at a different file, so rows stored under the old name are no longer found.
     */
    String DATABASE_FILE_NAME = "lio_statistics.db";

    // 统计数据表名
    String CONTROL_ADV_INFO_TABLE = "control_adv_info";

    /**
     * Each table name must differ from the others in this group and from STATISTICS_TABLE_NAME,
     * because equal strings would address the same table in the one database file.
     */
    String OPERATION_POINT_INFO_TABLE = "operation_point_info";

    String STAY_TIME_INFO_TABLE = "stay_time_info";

    String MAIN_NEWS_INFO_TABLE = "main_news_info";

    String STREAM_INFO_TABLE = "stream_info";

    /**
     * This table is separate from STAY_TIME_INFO_TABLE despite the similar name, so stream
     * stay-time rows and general stay-time rows are kept apart.
     */
    String STREAM_STAY_TIME_INFO_TABLE = "stream_stay_time_info";

    /**
     * 功能id
     */
    String FUN_ID_KEY = "funid";

    /**
     * This holds the same text "id" as RECORD_ID_KEY, and FUN_ID_KEY equals FUN_ID_COLUMN
     * ("funid"). Either constant of each pair therefore names the same column.
     */
    String ID_COLUMN = "id";

    /**
     * 渠道id
     */
    String CHANNEL_COLUMN = "channel";

    /**
     * 数据内容
     */
    String DATA_COLUMN = "data";

    /**
     * 接口地址
     */
    String URL_COLUMN = "url";

    /**
     * 操作码
     */
    String OPCODE_COLUMN = "opcode";

    /**
     * 时间
     */
    String TIME_COLUMN = "time";

    /**
     * 是否为旧数据
     */
    String IS_OLD_COLUMN = "isold";

    /**
     * 功能id
     */
    String FUN_ID_COLUMN = "funid";

    /**
     * 时长
     */
    String DURATION_COLUMN = "duration";
    /**
     * 间隔时间
     */
    String INTERVAL_TIME_COLUMN = "intervaltime";

    /**
     * The value "bn" differs from every other column constant here, so it cannot clash with
     * another column in a table that uses these names.
     */
    String BN_COLUMN = "bn";

    /**
     * 网络限制
     */
    String NETWORK_COLUMN = "network";

    /**
     * 优先级
     */
    String PRIORITY_COLUMN = "priority";

    /**
     * 更新时间
     */
    String UPDATE_TIME_COLUMN = "updatetime";
    /**
     * 启动时间
     */
    String START_TIME_COLUMN = "startime";
}

package com.bravivan.yicloudstore;

/**
 * 保存在 SharedPreferences 中的 Key
 */

public final class StorageKeys {

    /**
     * Changing this value orphans any history already saved under the old key.
     */
    public static final String ORDER_SEARCH_HISTORY = "order_search_history";//订单搜索记录
}

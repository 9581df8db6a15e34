package com.bravivan.common.tablayout.listener;

/**
 * 切换标签监听器
 */
public interface OnTabSelectListener {
    /**
     * 切换到标签
     *
     * @param position 标签位置
     */
     void onTabSelect(int position);

    /**
     * 重新切换标签
     *
     * @param position 标签位置
     */
     void onTabReselect(int position);
}

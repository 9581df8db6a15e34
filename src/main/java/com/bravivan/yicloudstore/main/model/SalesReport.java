/*
 * Holds the current period's order count and amount, plus a list of past periods. Both fields
 * start non-null, so a report with no data gives a zeroed NowDataBean and an empty list.
 */
package com.bravivan.yicloudstore.main.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Sales of the current period and of the past periods (day, week or month).
 */
public class SalesReport {

    private NowDataBean nowData = new NowDataBean();
    private List<ListDataBean> listData = new ArrayList<>();

    public NowDataBean getNowData() {
        return nowData;
    }

    public List<ListDataBean> getListData() {
        return listData;
    }

    public static class NowDataBean {

        private int num;
        private double amount;

        public int getNum() {
            return num;
        }

        public double getAmount() {
            return amount;
        }
    }

    public static class ListDataBean {

        /**
         * These dates count seconds, unlike the millisecond times in the order entities. Multiply
         * by 1000 for java.util.Date, so 1000 becomes 1000000 ms.
         */
        private long startDate;//秒
        private long endDate;//秒
        private int num;
        private double amount;

        public long getStartDate() {
            return startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public int getNum() {
            return num;
        }

        public double getAmount() {
            return amount;
        }
    }
}

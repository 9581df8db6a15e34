package com.bravivan.yicloudstore.main.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's order count and the number of orders per status.
 */
public class HomeOrderInfo {

    private int todayOrder;
    private List<StateListBean> stateList = new ArrayList<>();

    public int getTodayOrder() {
        return todayOrder;
    }

    public List<StateListBean> getStateList() {
        return stateList;
    }

    public static class StateListBean {

        private int status;//0 待付款, 1 待发货, 2 已发货
        private int num;

        public int getStatus() {
            return status;
        }

        public int getNum() {
            return num;
        }
    }
}

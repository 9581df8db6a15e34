package com.bravivan.yicloudstore.user.entity;

/**
 * The logged-in user: the data of user/login, kept as Gson JSON in the pref "userInfo".
 */
public class User {

    private String id;
    private String token;
    private String phone;
    private String storeId;
    private int userType;
    private long addTime;//毫秒
    // "{}" (no saved user) still gives a store, so role checks read false instead of failing.
    private Store store = new Store();

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStoreId() {
        return storeId;
    }

    public int getUserType() {
        return userType;
    }

    public long getAddTime() {
        return addTime;
    }

    public Store getStore() {
        return store;
    }

    public static class Store {

        private boolean agent;//true 分销商
        private String checkStatus;//-2 未查询, -1 被拒绝, 0 待审核, 1 激活
        private String checkRemark;
        private String realName;
        private String head;
        private String nickName;

        public boolean isAgent() {
            return agent;
        }

        public String getCheckStatus() {
            return checkStatus;
        }

        public String getCheckRemark() {
            return checkRemark;
        }

        public String getRealName() {
            return realName;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}

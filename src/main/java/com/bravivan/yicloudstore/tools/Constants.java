/*
 * Holds app-wide constants: the API, H5 page, share and payment hosts, the page size for lists,
 * and the broadcast action strings for logout and successful withdrawal.
 */
package com.bravivan.yicloudstore.tools;

public class Constants {

     public final static String HOST = "https://api.shop.example";
     public final static String HOST_H5 = "https://h5.shop.example";
     public final static String HOST_SHARE = "http://share.shop.example";

    public final static String HOST_PAY = "https://checkout.shop.example";

    public final static int pageSize = 10;

    public final static String action_logout = "com.bravivan.yicloudstore.action_logout"; //退出登录
    public final static String take_out_success = "com.bravivan.yicloudstore.take_out_success"; //提现成功

}

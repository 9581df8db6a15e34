/*
 * Central table of remote endpoint URLs. Most constants join a base host with a path, and the
 * nested classes group endpoints by area, most of them through a private ROOT prefix. Plain
 * constants are used as request URLs as they stand, while those with %s placeholders in share and
 * h5 are String.format templates whose arguments must come in placeholder order. The final fields
 * are compile-time constant expressions, so their values are inlined into referencing code; the
 * non-final fields in order are read at run time instead.
 */
package com.bravivan.yicloudstore;

public final class API {

    /**
     * The one public host, shared by the money group and by the share group's pay-link template.
     */
    public static final String PAY = "https://pay.pay-service.example";
    // 域名
    private static final String BUSINESS = "https://api.shop-backend.example";
    private static final String H5 = "https://h5.shop-backend.example";
    private static final String SHARE = "http://share.shop-backend.example";

    /**
     * Endpoints above the nested groups are built from BUSINESS with their full path, without any
     * group ROOT.
     */
    public static final String GET_STORE_APP_PAY = BUSINESS + "/store/getStoreApppay";//获取 应付款金额、调价金额
    public static final String GET_STORE_COST = BUSINESS + "/store/getStoreCost";//获取流量费用

    public static final String FIND_INCOME_BY_STORE = BUSINESS + "/report/findIncomeByStroe";//首页 - 云店收入
    public static final String DISTRIBUTOR_INCOME_STATUS = BUSINESS + "/report/findStoreReportHomeOrg";//云店管家
    public static final String MAIN_INCOME_STATUS = BUSINESS + "/report/findStoreReportHome";//首页 三个收入的金额
    public static final String DISTRIBUTOR_ORDER_STATUS = BUSINESS + "/report/findHomeOrderStatusOrg";//云店管家 首页 各种订单状态数量
    public static final String MAIN_ORDER_STATUS = BUSINESS + "/report/findHomeOrderStatus";//首页 各种订单状态数量
    public static final String UPDATE_VERIFY_INFO = BUSINESS + "/store/updateStoreAsCheck";//修改审核信息
    public static final String NEW_CHECK_TICKET = BUSINESS + "/order/newcheckticket";//新 取票返回优惠券状态
    public static final String SHARE_POSTER = BUSINESS + "/advertise/findPoster";//获取分享海报图片
    public static final String CHECK_PHONE_CARD = BUSINESS + "/store/checkAppPhoneCard";//检测 能否 绑定 实体卡 接口
    public static final String ADD_APP_STORE = BUSINESS + "/store/addappStore";//升级（申请成为）供应商 或者 云店 接口
    public static final String FIND_KEY_WORD = BUSINESS + "/keyword/findKeyWord";//查询关键字 搜索框的内容 首页 商家

    public static final String INCOME_SALES = BUSINESS + "/report/findSalesAmount";//首页 门店 销售收入 以及 门店 直接 分销收入 其中 sendCost 是分销收入

    public static final String ADD_DIFFERENT_FOR_OTHER = BUSINESS + "/order/addDifferentforother";//云店 帮 其他店家代下单
    public static final String INCOME_SHOP_SALES = BUSINESS + "/report/findCommoditySales";//门店 商品 销售列表 v2
    public static final String INCOME_SHOP_ZJLS = BUSINESS + "/report/findIncomeStatement";//查询 收入流水

    /**
     * Hot-sale query on the app_commodityindex path, the same prefix the jicaihui and shop groups
     * use.
     */
    public static final String STORE_FIND_HOT_GOODS = BUSINESS + "/app_commodityindex/findHotSaleApp";//门店 首页 查询 热销商品

    public static final class address {
        /**
         * ROOT stays private, so callers see only finished action URLs, each one being ROOT plus
         * an action segment.
         */
        private static final String ROOT = BUSINESS + "/userAddress";

        public static final String address_all = ROOT + "/getall";//获取收货地址
        public static final String address_add = ROOT + "/add";//新增收货地址
        public static final String address_del = ROOT + "/del";//删除收货地址
        public static final String address_set_default = ROOT + "/setDefault";//设置默认地址
        public static final String address_update = ROOT + "/update";//收货地址修改
    }

    public static final class area {
        /**
         * Single-endpoint group built the same way as address.
         */
        private static final String ROOT = BUSINESS + "/area";

        public static final String area_get = ROOT + "/getarea";//获得地区
    }

    public static final class share {

        /**
         * Its three %s are filled in order with timeStamp, resType and storeId; String.format
         * throws MissingFormatArgumentException if an argument is missing.
         */
        public static final String 分销管理分享 = SHARE + "/share.html?timeStamp=%s&resType=%s&storeId=%s";//0 ->云店
        /**
         * Same page with four placeholders, timeStamp, resType, id and storeId; this variant adds
         * the item id before the store id.
         */
        public static final String 分享商品 = SHARE + "/share.html?timeStamp=%s&resType=%s&id=%s&storeId=%s";//1 ->商品
        /**
         * The SHARE page URL is the one backUrl value: its own ?, = and & are escaped. The four
         * placeholders are filled in order: order id, name, amount, image URL, each encoded twice
         * (for the page's query and for this one).
         */
        public static final String 找人代付 = PAY + "/api/wechat/getCode?backUrl=" + SHARE + "/helpPay.html%%3Forderid%%3D%s%%26name%%3D%s%%26%%26amount%%3D%s%%26imgurl%%3D%s";//唤起微信授权 链接
    }

    public static final class user {
        /**
         * Login and password-recovery endpoints under the user root.
         */
        private static final String ROOT = BUSINESS + "/user";

        public static final String user_login = ROOT + "/login";//用户验证
        public static final String user_find_pwd = ROOT + "/forget";//忘记密码
    }


    public static final class commodity {
        private static final String ROOT = BUSINESS + "/commodity";

        public static final String find_commodity = ROOT + "/findcommodity";//查询商品 筛选
        public static final String find_commodity_video = ROOT + "/vod/getappstoreOpenPlayInfo";//获取直播商品视频URL

        public static final String find_commmodity_type = ROOT + "/findcommoditybyclassId";//根据二级分类Id查询商品

        public static final String find_commoditydetail = ROOT + "/findcommoditycircumstance";//查询门店商品情况
        /**
         * The v2 constant sits beside the original detail endpoint and both stay public, so each
         * caller picks one explicitly.
         */
        public static final String find_commoditydetail_v2 = ROOT + "/findcommodityall";//查询门店商品情况

        public static final String find_commoditybyoneclass = ROOT + "/findcommoditybyoneclass";//根据一级分类Id 和 品牌Id 查询商品

        public static final String findtwoclassbyoneclass = ROOT + "/findtwoclassbrandbyoneclass";//根据一级分类Id查找二级分类 和 品牌
    }

    public static final class cart {
        /**
         * cart_list_v2 and cart_list use different action segments under one root; renaming either
         * changes which server route is hit.
         */
        private static final String ROOT = BUSINESS + "/shopcart";

        public static final String cart_add = ROOT + "/add";//增加商品到购物车
        public static final String cart_list_v2 = ROOT + "/listshopcat";//查询购物车 新品
        public static final String cart_list = ROOT + "/list";//查询购物车
        public static final String cart_delete = ROOT + "/del";//删除购物车 商品
        public static final String cart_update_count = ROOT + "/setnum";//修改购物车商品数量 单个商品
        public static final String cart_discount = ROOT + "/listshopcatshow";//修改购物车 根据优惠券
    }

    public static final class order {
        /**
         * ROOT for order actions; distributor.sub_order and NEW_CHECK_TICKET also hit /order but
         * build their URLs from BUSINESS directly.
         */
        private static final String ROOT = BUSINESS + "/order";

        public static final String order_cart_add = ROOT + "/add";//商品下单 （从购物车过来的下单接口）
        public static final String order_cart_add_v2 = ROOT + "/addDifferentOrder";//商品下单 （从购物车过来的下单接口）app调用，可以跳过库存不足，生成订单
        public static final String order_single = ROOT + "/addSingle";//商品下单 （从购物车过来的下单接口）
        public static final String order_single_v2 = ROOT + "/addDifferentSingle";//商品下单 （从商品页过来的下单接口）app调用，可以跳过库存不足，生成订单
        /**
         * From here on the fields are not final, so they are not compile-time constants, are read
         * at run time and may be reassigned.
         */
        public static final String order_list = ROOT + "/list";//获取全部订单
        public static String order_detail = ROOT + "/getOrderById";//获取订单详情
        public static String order_detail_zf = ROOT + "/getOrderBynumber";//获取订单详情
        public static String order_cancel = ROOT + "/cancel";//取消订单
        public static String order_delete = ROOT + "/del";//删除订单
        /**
         * Equals the order root itself, with no action segment.
         */
        public static String order_express = ROOT;//获取订单物流
        public static String order_received = ROOT + "/confirm";//确认收货
        public static String order_check_ticket = ROOT + "/checkticket";//核销订单
        public static String order_add = ROOT + "/addforother";//订单支付 代下单
    }

    public static final class distribution {
        /**
         * Distribution ledger endpoints, a totals call and a bill list, sharing the
         * distributionorder root.
         */
        private static final String ROOT = BUSINESS + "/distributionorder";

        public static final String account_total = ROOT + "/findAllCountAndCommission";//获取分销总账
        public static final String account_list = ROOT + "/storelist";//获取分销账单
    }

    public static final class commission {
        /**
         * No ROOT here: the endpoints span rebate, miniStore and commodity paths, so each is
         * written out from BUSINESS.
         */
        public static final String add_rebate = BUSINESS + "/rebate/addRebate";
        public static final String delete_rebate = BUSINESS + "/rebate/deleteRebate";
        public static final String find_mini_store_by_parentId = BUSINESS + "/miniStore/findMiniStoreByParentId";
        public static final String find_commodity_by_rebate = BUSINESS + "/commodity/findCommodityByRebate";
        public static final String find_product_by_rebate = BUSINESS + "/commodity/findproductlist";
        public static final String find_store_default_rebate = BUSINESS + "/rebate/findStoreDefaultRebate";
        public static final String find_store_commodity_rebate = BUSINESS + "/rebate/findStoreCommodityRebate";
        public static final String get_sub_store_order = BUSINESS + "/miniStore/getSubStoreAndOrder";
        public static final String update_rebate = BUSINESS + "/rebate/updateRebate";
    }

    public static final class setting {
        /**
         * ROOT covers the code, phone, device and password endpoints; person_data, person_info and
         * update_info go to /store on BUSINESS instead.
         */
        private static final String ROOT = BUSINESS + "/setting";

        public static final String validate_code = ROOT + "/validDynamicCode";
        public static final String send_message = ROOT + "/sendmessagecode";
        public static final String set_phone = ROOT + "/phone";
        public static final String device_count = ROOT + "/device/countdevice";
        public static final String device_open = ROOT + "/device/open";
        public static final String device_check = ROOT + "/device/check";
        public static final String person_data = BUSINESS + "/store/personalData";
        public static final String person_info = BUSINESS + "/store/checkShowDetail";
        public static final String update_info = BUSINESS + "/store/update";//修改资料
        /**
         * A full literal on its own image host with a fixed bucket query parameter; it depends on
         * none of the base hosts, so changing them leaves this URL untouched.
         */
        public static final String upload_image = "http://upload.image-service.example/api/system/fileUpLoad?bucketName=ytosimages";//图片上传
        public static final String set_password = ROOT + "/password";//修改 会员 密码
    }

    public static final class h5 {
        /**
         * Three placeholders are filled in order with timeStamp, userId and token, so the token
         * ends up in the page's query string.
         */
        public static final String statistical_report = H5 + "/html/reportCount/reportIndex.html?timeStamp=%s&userId=%s&token=%s";//统计报表
        /**
         * Takes only a timeStamp argument.
         */
        public static final String statistical_report_des = H5 + "/html/reportCount/explain.html?timeStamp=%s";//查询 统计报表说明
    }

    public static final class distributor {
        /**
         * These endpoints span store, report and order paths, so no shared ROOT is used.
         */
        public static final String shop_keeper_info = BUSINESS + "/store/detail";//查询门店信息
        public static final String my_shop_keeper = BUSINESS + "/store/findSubUser";//查询店长 列表
        public static final String income_details = BUSINESS + "/report/findIncomeDetails";//查询 收入明细
        public static final String order_detail = BUSINESS + "/report/findOrderInfo";//查询订单
        public static final String sub_order = BUSINESS + "/order/subOrder";//店长 下单
    }

    public static final class jicaihui {
        /**
         * Three index-page feeds: two under app_commodityindex and the banner under advertise.
         */
        public static final String home = BUSINESS + "/app_commodityindex/indexcrub";//集采惠 首页 按钮 图片数据
        public static final String home_goods = BUSINESS + "/app_commodityindex/indexgreat";//集采惠 商品数据
        public static final String home_banner = BUSINESS + "/advertise/findAdvertise";//集采惠 顶部 广告 轮播
    }

    public static final class shop {
        /**
         * Store home-page endpoints, each spelled out from BUSINESS because their paths sit under
         * different prefixes.
         */
        public static final String home_theme = BUSINESS + "/theme/findTheme";//门店首页 数据列表
        public static final String home_goods_list = BUSINESS + "/app_commodityindex/findindexgood";//门店首页 底部 展示商品(每日团购)
        public static final String find_commodity = BUSINESS + "/commodity/search/storeSearch";//商品搜索
        public static final String classify_brand_and_two_class = BUSINESS + "/app_commodityindex/indexbrandorclass";//查询二级分类合品牌
        public static final String find_one_and_brand_class = BUSINESS + "/commodity/findoneclassandbrand";//查询一级分类 品牌 不带价格
    }

    public static final class money {
        /**
         * Every payment and account endpoint in this group is built on the public PAY host, not
         * BUSINESS.
         */
        public static final String pay_wechat_h5 = PAY + "/api/H5/unifiedOrder";//微信H5支付 接口
        public static final String pay_wechat_h5_check_state = PAY + "/api/H5/checkPayH5State";//查询微信H5支付状态
        /**
         * Unlike its neighbours, this points at an HTML page rather than an api or user path.
         */
        public static final String pay_kj_h5 = PAY + "/weixin/payInfo.html";//快捷支付H5
        public static final String pay_wechat = PAY + "/api/cloud/getParamByCloudService";//微信支付 信息接口
        public static final String pay_balance = PAY + "/service/cloud/payOrderService";//余额支付
        public static final String pay_login = PAY + "/api/user/login";//支付系统 验证商家
        /**
         * Balance and trade-history queries live under /user/bank/search on PAY.
         */
        public static final String balance = PAY + "/user/bank/search/accountbalance";//查询 账户余额
        public static final String pwd_sms = PAY + "/api/mobile/getcode";//支付 获取验证码
        public static final String pwd_state = PAY + "/user/account/valipaypwd";//查询会员支付口令状态
        public static final String pwd_change = PAY + "/user/account/modpaypwd";//修改口令
        public static final String pwd_find = PAY + "/user/account/retrievepaypwd";//找回口令密码
        public static final String pwd_set = PAY + "/user/account/setpaypwd";//设置口令
        public static final String trade_history = PAY + "/user/bank/search/subaccountlist";//查询 交易流水
        /**
         * Withdrawal request and history share /user/account on PAY with the password calls.
         */
        public static final String take_out = PAY + "/user/account/deposit";//提现申请
        public static final String take_out_history = PAY + "/user/account/depositlist";//查询 提现申请
        public static final String take_out_days = PAY + "/user/account/findYouCanWithdrawCashAmount";//查询可申请当天余额
        public static final String bank_list = PAY + "/user/bank/listbankname";//查询 银行列表
        public static final String area_province = PAY + "/user/bank/getpaypro";//查询省份
        public static final String area_city = PAY + "/user/bank/getpaycity";//查询 城市
        public static final String card_delete = PAY + "/user/bank/unbindbankcard";//解绑银行卡
        public static final String card_list = PAY + "/user/bank/listbindbankcard";//查询银行卡列表
        /**
         * Ends the PAY-side session; it sits under /api/auth, not /user like the account calls.
         */
        public static final String logout = PAY + "/api/auth/user/loginOut";//云店 退出 支付帐号验证
    }

}

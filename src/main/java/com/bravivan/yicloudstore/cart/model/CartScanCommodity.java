/*
 * Holds one commodity record as flat fields, each with a plain getter and setter and no logic or
 * checks of its own. Only the implicit no-argument constructor exists, so every value arrives
 * through a setter or a tool that fills fields, and unset fields keep their defaults. Stock,
 * counts and most prices are primitives, while several fields are typed Object. The sample in the
 * Javadoc block writes crubprice and minbuyprice as dash-joined number pairs separated by commas,
 * the same text layout that StepPrice(String) parses.
 */
package com.bravivan.yicloudstore.cart.model;

/**
 * The Object-typed fields (commissionprice, video, minbuy, newretailprice, crubprice, b, userId,
 * minbuyprice, userType) accept any runtime value, so a reader must check the type before casting
 * and must be ready for null.
 */
public class CartScanCommodity {


    /**
     * id : 264
     * stock : 107
     * crubprice : 50-20
     * profit : 68
     * twoclassifyId : 94
     * tradeprice : 12.3
     * b : null
     * newtradeprice : 16.9
     * userId : null
     * newcrubprice : 25.0
     * subcrubtotal : 8774.0
     * subtotal : 1344.6
     * betweencrubtotal : 373.0
     * minbuyprice : 50-20,26-25,6-38
     * name : 兰蔻（Lancome）菁纯眼霜
     * describe : 兼顾美白和保湿 皱纹美白滋养必不可少 打造眼周肌肤紧致莹润
     * userType : null
     * oneclassifyId : 87
     */
    //佣金
    private Object commissionprice;
//是否官方自营商品
    private boolean isself;
   //是否可以分享该商品
    private boolean isshare;
   //是否可以做店主
    private boolean isshopkeeper;
    //购物车商品数量
    private int num;
    //视频地址
    private Object video;
    //最小购买量
    private Object minbuy;
    //商品编码
    private String number;

    private int thebrandId;
    private int crub;
    //店铺分红金额
    private Object newretailprice;
    //零售价格
    private String retailprice;
    /**
     * id is text even though the sample shows a number, so compare ids with equals rather than ==
     * or numeric order.
     */
    private String id;
    //视频预览图
    private String videoimage;
    //商品库存
    private int stock;
    /**
     * The sample shows crubprice as text such as 50-20, so it is kept as Object rather than a
     * number, and using it as a double would need parsing first.
     */
    private Object crubprice;
    /**
     * Primitive fields from here on keep 0 or 0.0 when never set, so an absent value cannot be
     * told apart from a real zero.
     */
    private double profit;
    private int twoclassifyId;
    private double tradeprice;
    private String image;
    private Object b;
    private double newtradeprice;
    private Object userId;
    private double newcrubprice;
    private double subcrubtotal;
    private double subtotal;
    private double betweencrubtotal;
    /**
     * The sample minbuyprice holds several comma-separated pairs, which StepPrice(String) would
     * turn into a map keyed by the number before each dash.
     */
    private Object minbuyprice;
    private String name;
    private String describe;
    private Object userType;
    private int oneclassifyId;

    public Object getCommissionprice() {
        return commissionprice;
    }

    public void setCommissionprice(Object commissionprice) {
        this.commissionprice = commissionprice;
    }

    /**
     * Getter names such as isIsself follow the bean rule of putting is before a boolean field
     * name, so bean tools see the property as isself; renaming the method changes that property
     * name.
     */
    public boolean isIsself() {
        return isself;
    }

    public void setIsself(boolean isself) {
        this.isself = isself;
    }

    public boolean isIsshare() {
        return isshare;
    }

    public void setIsshare(boolean isshare) {
        this.isshare = isshare;
    }

    public boolean isIsshopkeeper() {
        return isshopkeeper;
    }

    public void setIsshopkeeper(boolean isshopkeeper) {
        this.isshopkeeper = isshopkeeper;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Object getVideo() {
        return video;
    }

    public void setVideo(Object video) {
        this.video = video;
    }

    public Object getMinbuy() {
        return minbuy;
    }

    public void setMinbuy(Object minbuy) {
        this.minbuy = minbuy;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getThebrandId() {
        return thebrandId;
    }

    public void setThebrandId(int thebrandId) {
        this.thebrandId = thebrandId;
    }

    public int getCrub() {
        return crub;
    }

    public void setCrub(int crub) {
        this.crub = crub;
    }

    public Object getNewretailprice() {
        return newretailprice;
    }

    public void setNewretailprice(Object newretailprice) {
        this.newretailprice = newretailprice;
    }

    /**
     * retailprice is text, unlike the double trade prices, so arithmetic on it needs a parse
     * first, and that parse throws on non-numeric text.
     */
    public String getRetailprice() {
        return retailprice;
    }

    public void setRetailprice(String retailprice) {
        this.retailprice = retailprice;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoimage() {
        return videoimage;
    }

    public void setVideoimage(String videoimage) {
        this.videoimage = videoimage;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public Object getCrubprice() {
        return crubprice;
    }

    public void setCrubprice(Object crubprice) {
        this.crubprice = crubprice;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public int getTwoclassifyId() {
        return twoclassifyId;
    }

    public void setTwoclassifyId(int twoclassifyId) {
        this.twoclassifyId = twoclassifyId;
    }

    public double getTradeprice() {
        return tradeprice;
    }

    public void setTradeprice(double tradeprice) {
        this.tradeprice = tradeprice;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Object getB() {
        return b;
    }

    public void setB(Object b) {
        this.b = b;
    }

    public double getNewtradeprice() {
        return newtradeprice;
    }

    public void setNewtradeprice(double newtradeprice) {
        this.newtradeprice = newtradeprice;
    }

    public Object getUserId() {
        return userId;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }

    public double getNewcrubprice() {
        return newcrubprice;
    }

    public void setNewcrubprice(double newcrubprice) {
        this.newcrubprice = newcrubprice;
    }

    public double getSubcrubtotal() {
        return subcrubtotal;
    }

    public void setSubcrubtotal(double subcrubtotal) {
        this.subcrubtotal = subcrubtotal;
    }

    /**
     * subtotal and subcrubtotal are stored exactly as given; nothing here derives them from num
     * and a price.
     */
    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getBetweencrubtotal() {
        return betweencrubtotal;
    }

    public void setBetweencrubtotal(double betweencrubtotal) {
        this.betweencrubtotal = betweencrubtotal;
    }

    public Object getMinbuyprice() {
        return minbuyprice;
    }

    public void setMinbuyprice(Object minbuyprice) {
        this.minbuyprice = minbuyprice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Object getUserType() {
        return userType;
    }

    public void setUserType(Object userType) {
        this.userType = userType;
    }

    public int getOneclassifyId() {
        return oneclassifyId;
    }

    public void setOneclassifyId(int oneclassifyId) {
        this.oneclassifyId = oneclassifyId;
    }
}

/*
 * Read-only holder of a distributor's profile: every field has a getter and none has a setter, so
 * nothing shown here changes a Person once its fields hold values.
 */
package com.bravivan.yicloudstore.user.entity;

/**
 * A distributor's personal data (store/personalData).
 */
public class Person {

    private String name;
    private String head;
    private String sex;//显示的文字
    private String sexCode;//1 男, 2 女
    /**
     * Kept as text, so any date parsing is left to the code that reads it.
     */
    private String birthday;//yyyy-MM-dd
    private String servicePhone;

    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public String getSex() {
        return sex;
    }

    public String getSexCode() {
        return sexCode;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getServicePhone() {
        return servicePhone;
    }
}

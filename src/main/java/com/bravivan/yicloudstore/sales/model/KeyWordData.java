package com.bravivan.yicloudstore.sales.model;

/**
 * One hot search word from the key word list.
 */
public class KeyWordData {

    private String keyName;

    public String getKeyName() {
        return keyName;
    }
}

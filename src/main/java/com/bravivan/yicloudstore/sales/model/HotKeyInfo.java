package com.bravivan.yicloudstore.sales.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of hot search words.
 */
public class HotKeyInfo {

    private List<KeyWordData> data;

    /**
     * Never null: a missing list reads as empty.
     */
    public List<KeyWordData> getData() {
        return data == null ? new ArrayList<KeyWordData>() : data;
    }
}

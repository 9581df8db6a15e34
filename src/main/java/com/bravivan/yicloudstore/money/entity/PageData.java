/*
 * Wraps one page of a paged result: a next-page flag, a total count and raw JSON data that
 * convertList turns into typed objects.
 */
package com.bravivan.yicloudstore.money.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bravivan.yicloudstore.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PageData {

    private boolean hasNextPage;
    private int totalCount;
    private JsonElement data;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Builds a new list by deserializing each array element into tClass in order; if data is null
     * or not a JSON array, the list comes back empty rather than null.
     */
    public <T> List<T> convertList(Class<T> tClass) {
        Gson gson = JsonUtil.newGson();
        List<T> list = new ArrayList<>();
        if (data != null && data.isJsonArray()) {
            JsonArray jsonArray = data.getAsJsonArray();
            int size = jsonArray.size();
            for (int index = 0; index < size; index++) {
                list.add(gson.fromJson(jsonArray.get(index), tClass));
            }
        }
        return list;
    }
}

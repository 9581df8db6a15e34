/*
 * Holds one page of a paged result: the raw JSON data, a total count and an untyped extra, with
 * convertData binding each element of the data array to a given class.
 */
package com.bravivan.yicloudstore.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bravivan.yicloudstore.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PageData {

    private JsonElement data;
    private int totalCount;
    private Object ext;

    public JsonElement getData() {
        return data;
    }

    public <T> List<T> convertData(Class<T> clazz) {
        Gson gson = JsonUtil.newGson();

        List<T> list = new ArrayList<>();
        // Null data or anything but a JSON array yields an empty list rather than an error.
        if (data != null && data.isJsonArray()) {
            JsonArray jsonElements = data.getAsJsonArray();
            int size = jsonElements.size();

            for (int i = 0; i < size; i++) {
                list.add(gson.fromJson(jsonElements.get(i), clazz));
            }
        }

        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public Object getExt() {
        return ext;
    }
}

/*
 * Envelope with a string state, a message and a raw JSON databody; success means the state equals
 * "success", and convert or convertList bind databody to a given class with JsonUtil's Gson.
 */
package com.bravivan.yicloudstore.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bravivan.yicloudstore.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class QDZResponse {
    private String state;
    private String msg;
    private JsonElement databody;

    public boolean isSuccess() {
        // Constant-first equals keeps a null state from throwing; it counts as failure.
        return "success".equals(state);
    }

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getDatabody() {
        return databody;
    }

    public <T> T convert(Class<T> clazz) {
        Gson gson = JsonUtil.newGson();

        return gson.fromJson(databody, clazz);
    }

    public <T> List<T> convertList(Class<T> clazz) {
        Gson gson = JsonUtil.newGson();

        List<T> list = new ArrayList<>();
        // A null or non-array databody returns an empty list instead of failing.
        if (databody != null && databody.isJsonArray()) {
            JsonArray jsonElements = databody.getAsJsonArray();
            int size = jsonElements.size();

            for (int i = 0; i < size; i++) {
                list.add(gson.fromJson(jsonElements.get(i), clazz));
            }
        }

        return list;
    }
}

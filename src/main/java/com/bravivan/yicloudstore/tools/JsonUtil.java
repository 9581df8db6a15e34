package com.bravivan.yicloudstore.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    public static Gson newGson() {
        return new Gson();
    }

    /**
     * A null or empty json gives an object with default fields, never null.
     */
    public static <T> T convert(String json, Class<T> clazz) {
        return newGson().fromJson(TextUtils.isEmpty(json) ? "{}" : json, clazz);
    }

    /**
     * A null, empty or non-array json gives an empty list.
     */
    public static <T> List<T> convertList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        JsonElement element = new JsonParser().parse(json);
        if (element.isJsonArray()) {
            Gson gson = newGson();
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                list.add(gson.fromJson(array.get(i), clazz));
            }
        }
        return list;
    }
}

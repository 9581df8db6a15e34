/*
 * Envelope with an integer state, error code, message and raw JSON data, where state 200 means
 * success. Its converters bind data with JsonUtil's Gson either whole or, keyed by a member name,
 * from one member of a data object. The whole-data converters treat null data, and the keyed ones
 * a missing key, as empty.
 */
package com.bravivan.yicloudstore.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.bravivan.yicloudstore.tools.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class Response {

    private int state;
    private int errcode;
    private JsonElement data;
    private String message;


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public JsonElement getData() {
        return data;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return state == 200;
    }

    /**
     * A state of 500 is reported here; isSuccess is still false for it.
     */
    public boolean unBindWeChat() {
        return state == 500;
    }

    public <T> T convertDataToObject(Class<T> clazz) {
        if (data == null) {
            // Parsing an empty JSON object yields an instance with default field values rather
            // than null.
            return JsonUtil.newGson().fromJson("{}", clazz);
        } else {
            return JsonUtil.newGson().fromJson(data, clazz);
        }
    }

    public <T> List<T> convertDataToList(Class<T> clazz) {
        Gson gson = JsonUtil.newGson();

        List<T> list = new ArrayList<>();
        // With data holding a two-element array each element is bound separately, giving two
        // objects; null or non-array data gives an empty list.
        if (data != null && data.isJsonArray()) {
            JsonArray jsonElements = data.getAsJsonArray();
            int size = jsonElements.size();

            for (int i = 0; i < size; i++) {
                list.add(gson.fromJson(jsonElements.get(i), clazz));
            }
        }

        return list;
    }

    public <T> List<T> convertDataTypeToList(String type, Class<T> clazz) {
        Gson gson = JsonUtil.newGson();

        List<T> list = new ArrayList<>();
        // a missing key yields an empty list
        JsonElement element = data.getAsJsonObject().get(type);
        // Both data and the named member are cast, so data must be a JSON object and a present
        // member a JSON array.
        JsonArray jsonElements = element == null ? null : element.getAsJsonArray();
        if (jsonElements != null && jsonElements.isJsonArray()) {
            int size = jsonElements.size();

            for (int i = 0; i < size; i++) {
                list.add(gson.fromJson(jsonElements.get(i), clazz));
            }
        }

        return list;
    }

    public <T> T convertDataToObject(String type, Class<T> clazz) {
        // a missing key falls back to an empty object
        JsonElement element = data.getAsJsonObject().get(type);
        // A present member must itself be a JSON object; an absent one takes the same empty-object
        // path as null data in the unkeyed converter.
        JsonObject jsonObject = element == null ? null : element.getAsJsonObject();
        if (jsonObject == null) {
            return JsonUtil.newGson().fromJson("{}", clazz);
        } else {
            return JsonUtil.newGson().fromJson(jsonObject, clazz);
        }
    }

    public <T> List<T> convertDataToList(String type, Class<T> clazz) {
        // a missing key yields an empty list
        JsonElement element = data.getAsJsonObject().get(type);
        // Same steps as convertDataTypeToList: data {"items":[a,b]} with type "items" yields two
        // bound objects.
        JsonArray jsonArray = element == null ? null : element.getAsJsonArray();
        Gson gson = JsonUtil.newGson();

        List<T> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.isJsonArray()) {
            int size = jsonArray.size();

            for (int i = 0; i < size; i++) {
                list.add(gson.fromJson(jsonArray.get(i), clazz));
            }
        }

        return list;
    }
}

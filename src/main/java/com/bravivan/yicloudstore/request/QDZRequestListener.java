/*
 * Request listener whose convert step parses the raw result string into a QDZResponse with
 * JsonUtil's Gson.
 */
package com.bravivan.yicloudstore.request;

import com.bravivan.yicloudstore.tools.JsonUtil;

public abstract class QDZRequestListener implements BaseRequestListener<QDZResponse> {
    @Override
    public QDZResponse convert(String result) {
        return JsonUtil.newGson().fromJson(result, QDZResponse.class);
    }
}

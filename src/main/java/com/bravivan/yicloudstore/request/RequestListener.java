/*
 * Request listener that parses the raw result into a Response with JsonUtil's Gson and offers
 * onTokenOut, which hands the context to AppUser.tokenOut.
 */
package com.bravivan.yicloudstore.request;

import android.content.Context;

import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.user.AppUser;

public abstract class RequestListener implements BaseRequestListener<Response> {
    /**
     * token失效
     * @param context 上下文
     */
    public void onTokenOut(Context context) {
        AppUser.tokenOut(context);
    }

    @Override
    public Response convert(String result) {
        return JsonUtil.newGson().fromJson(result, Response.class);
    }
}

/*
 * Requests the paged gift list through one eagerly built instance, reusing ApiClient's page
 * parameters.
 */
package com.zenvono.commonapi;

import android.content.Context;

import com.zenvono.commonapi.net.RequestCallback;
import com.zenvono.commonapi.net.RequestClient;

/**
 * 礼包接口
 */
public final class CommonApi extends BaseApi {

    private static final CommonApi instance = new CommonApi();

    private CommonApi() {
    }

    public static CommonApi getInstance() {
        return instance;
    }

    public void getGiftList(Context context, int page, int pageSize, RequestCallback<String> callback) {
        // Uses ApiClient.pageParams, so the keys match ApiClient's other paged lists.
        RequestClient.get(context, "api/user/gift/list", ApiClient.pageParams(page, pageSize), callback);
    }
}

/*
 * Retrofit declaration of a GET to Product/GetProductAllData with two module query parameters,
 * whose body converts to NotificationAdvertiseModel.
 */
package com.torremex.www.altahoneh.restful;

import com.torremex.www.altahoneh.advertize.NotificationAdvertiseModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NotiAdsAPI {

    //Items GetProductAllData
    @GET("Product/GetProductAllData")
    Call<NotificationAdvertiseModel> getProductAllData(@Query("productModuleType") int productModuleType, @Query("productModuleId") int productModuleId);

}

package com.torremex.www.altahoneh.home;

import com.torremex.www.altahoneh.home.models.HomeModel;
import com.torremex.www.altahoneh.home.models.SearchModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoints of the home screens: product search and a brand's home sections.
 */
public interface HomeAPI {

    // pageNumber starts at 1
    @GET("Home/SearchForProduct")
    Call<SearchModel> searchForProduct(@Query("query") String query, @Query("pageNumber") int pageNumber);

    /**
     * One brand's home sections in a single response; brandId picks the brand.
     */
    @GET("Home/GetHomeData")
    Call<HomeModel> getHomeData(@Query("brandId") int brandId);
}

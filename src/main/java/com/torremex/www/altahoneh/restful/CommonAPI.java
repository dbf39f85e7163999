/*
 * Declares the server endpoints as a Retrofit interface: each method maps to one relative path and
 * HTTP verb, and its parameters become query strings, headers or a request body. Callers get an
 * implementation through RetrofitClient.getClient().create, enqueue the returned Call, and read
 * the typed model from the response, as SubFragment does. Nothing is sent until a Call is executed
 * or enqueued, and a Call can run only once.
 */
package com.torremex.www.altahoneh.restful;

import com.torremex.www.altahoneh.advertize.AdvertizingModel;
import com.torremex.www.altahoneh.branches.BranchesDetailsItems;
import com.torremex.www.altahoneh.branches.BranchesListItems;
import com.torremex.www.altahoneh.items.AddToBasketNetworkItems;
import com.torremex.www.altahoneh.items.AddressItems;
import com.torremex.www.altahoneh.items.ApplicationVersion;
import com.torremex.www.altahoneh.items.AreaItems;
import com.torremex.www.altahoneh.items.BranchesLocation;
import com.torremex.www.altahoneh.items.BrandDetails;
import com.torremex.www.altahoneh.items.BrandsItems;
import com.torremex.www.altahoneh.items.CategoriesItems;
import com.torremex.www.altahoneh.items.CheckValidationCode;
import com.torremex.www.altahoneh.items.CityItems;
import com.torremex.www.altahoneh.items.ContactUsItems;
import com.torremex.www.altahoneh.items.CountriesItems;
import com.torremex.www.altahoneh.items.DataIntResponse;
import com.torremex.www.altahoneh.items.DataResponse;
import com.torremex.www.altahoneh.items.DefaultResponse;
import com.torremex.www.altahoneh.items.MyPointsItems;
import com.torremex.www.altahoneh.items.NotificationItems;
import com.torremex.www.altahoneh.items.OrderDetailItems;
import com.torremex.www.altahoneh.items.OrderHistoryItems;
import com.torremex.www.altahoneh.items.PointSchemaItems;
import com.torremex.www.altahoneh.items.ProductsItems;
import com.torremex.www.altahoneh.items.ProfileItems;
import com.torremex.www.altahoneh.items.PromoCodeModel;
import com.torremex.www.altahoneh.items.RedemptionRewardsModel;
import com.torremex.www.altahoneh.items.ReorderModel;
import com.torremex.www.altahoneh.items.RewardItems;
import com.torremex.www.altahoneh.items.SliderItems;
import com.torremex.www.altahoneh.items.UnreadNotificationModel;
import com.torremex.www.altahoneh.items.UserDataModel;
import com.torremex.www.altahoneh.items.UserLoyaltyItems;
import com.torremex.www.altahoneh.ordering.OrderSetupItems;
import com.torremex.www.altahoneh.payfortModels.AddOrderPayfortModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Paths have no leading slash, so Retrofit resolves each one against the client's base URL.
 */
public interface CommonAPI {

    @GET("Common/GetAllCountriesWithCallingCode")
    Call<CountriesItems> getCountries();

    @GET("Security/Login")
    @Headers({"UserType: 1",
            "UserDevicePlatform: 2",
            "NewMobileVersion: 11"})
    Call<DataResponse> getNewAccessToken(@Header("SessionToken") String sessionToken);

    /**
     * A RequestBody is sent as given, so the caller builds the body and chooses its media type;
     * the other body-taking methods work the same way.
     */
    @POST("Profile/VerifyMobileNumber")
    Call<DataResponse> postVerifyMobileNumber(@Body RequestBody model);

    /**
     * The verification steps before login use a TempSessionToken header instead of the
     * SessionToken that getNewAccessToken sends.
     */
    @PUT("Profile/ResendVerificationCode")
    Call<DefaultResponse> resendSMS(@Header("TempSessionToken") String sessionToken);

    /**
     * The SMS code goes in the query string of a POST that has no body.
     */
    @POST("Profile/CheckValidationCode")
    Call<CheckValidationCode> getValidationCode(@Query("verificationCode") String smsCode, @Header("TempSessionToken") String sessionToken);

    /**
     * Same path as getCitiesByCountryId, but the request carries no countryId query.
     */
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountry();

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null countryId produces the
     * same request as getCitiesByCountry.
     */
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountryId(@Query("countryId") String countryId);

    @GET("Common/GetAreasByCityId")
    Call<AreaItems> getAreasByCityId(@Query("cityId") String cityId);

    @GET("Profile/GetBarcodeUserData")
    Call<UserDataModel> getBarcodeUserData();

    @GET("Profile/GetProfileData")
    Call<ProfileItems> getProfileData();

    @GET("Profile/GetProfileCurrentTier")
    Call<DataResponse> getProfileCurrentTier();

    @GET("Profile/GetUserLoyaltyData")
    Call<UserLoyaltyItems> getUserLoyaltyData();

    @PUT("Profile/UpdateProfile")
    Call<DefaultResponse> updateProfile(@Body RequestBody model);

    @GET("Common/GetSystemResource")
    Call<DataResponse> getSystemResource(@Query("resourceGroup") int resourceGroup);

    @POST("Common/ApplicationLogException")
    Call<DefaultResponse> postException(@Body RequestBody model);

    @GET("Common/GetDeliveryAreas")
    Call<AreaItems> getDeliveryAreasByCityId(@Query("cityId") String cityId);

    @GET("Order/GetUserAddresses")
    Call<AddressItems> getUserAddresses();

    @GET("Order/GetUserOrders")
    Call<OrderHistoryItems> getOrderHistory(@Query("pageNumber") int pageNumber);

    @GET("Order/GetOrderWithItemOptionsDetails")
    Call<OrderDetailItems> getOrderDetails(@Query("id") String id);
    @GET("Order/GetOrderSetupData")
    Call<OrderSetupItems> getOrderSetupData();
    /**
     * orderAmount is a double, so it is written into the query through its string form, for
     * example 12.5 or 10.0.
     */
    @GET("Order/CheckPromotionCode")
    Call<PromoCodeModel> getPromoValidity(@Query("promotionCode") String promotionCode, @Query("orderAmount") double orderAmount);

    @GET("Order/GetAddressCities")
    Call<CityItems> getAddressCities(@Query("countryId") String countryId);
    /**
     * A delete sent as POST with the id in the query; the platform header is fixed on this call
     * and on updateAddress but not on addNewAddress.
     */
    @Headers({"UserDevicePlatform: 2"})
    @POST("Order/DeleteCustomerAddress")
    Call<DataResponse> deleteCustomerAddress(@Query("id") int id);

    @POST("Order/AddNewCustomerAddress")
    Call<DataResponse> addNewAddress(@Body RequestBody model);

    @Headers({"UserDevicePlatform: 2"})
    @POST("Order/UpdateCustomerAddress")
    Call<DataResponse> updateAddress(@Body RequestBody model);

    /**
     * Every call under the Payment path, and this one, carries SupportOldPaymentVersion set to
     * false; addOrder replies with the payment model rather than a plain DataResponse.
     */
    @Headers({"SupportOldPaymentVersion: false"})
    @POST("Order/AddOrder")
    Call<AddOrderPayfortModel> addOrder(@Body RequestBody model);

    @Headers({"SupportOldPaymentVersion: false"})
    @POST("Payment/CancelOrderPayment")
    Call<DataResponse> cancelOrderPayment(@Query("paymentToken") String paymentToken);

    @Headers({"SupportOldPaymentVersion: false"})
    @POST("Payment/CheckOrderPaymentStatus")
    Call<DataIntResponse> getOrderPaymentStatus(@Body RequestBody model);

    @Headers({"SupportOldPaymentVersion: false"})
    @POST("Payment/LogPaymentFailure")
    Call<DataResponse> failedPayment(@Body RequestBody model);

    /**
     * The order of annotations does not matter to Retrofit, so the header is still sent with this
     * DELETE; the card reference travels in the query because there is no body.
     */
    @DELETE("Payment/DeleteCustomerPaymentCard")
    @Headers({"SupportOldPaymentVersion: false"})
    Call<DataResponse> deleteCardPayment(@Query("cardReferenceId") String cardReferenceId);

    @POST("Order/RateOrder")
    Call<DataResponse> rateOrder(@Body RequestBody model);

    @GET("Order/GetReorderDetails")
    Call<ReorderModel> reOrder(@Query("id") String id);

    @GET("Reward/GetRewards")
    Call<RewardItems> getRewards(@Query("pageNumber") int pageNumber);

    @POST("Reward/RedeemReward")
    Call<DefaultResponse> redeemReward(@Query("id") String id);

    @GET("Reward/GetRedemptionRewards")
    Call<RedemptionRewardsModel> getRedemptionRewards();

    @GET("PointsSchema/GetTierConversionValues")
    Call<PointSchemaItems> getTierConversionValues();

    @GET("Profile/GetUserCode")
    Call<DataResponse> getUserCode();

    @GET("Profile/GetUserBalanceHistory")
    Call<MyPointsItems> getUserBalanceHistory(@Query("pageNumber") int pageNumber);

    @PUT("Profile/AddReferralCode")
    Call<DefaultResponse> putReferralCode(@Query("referralId") String referralId);

    @GET("Common/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(@Query("applicationId") int applicationId,
                                                   @Query("currentVersionNumber") int currentVersionNumber);

    @PUT("Notification/UpdateNotificationToken")
    Call<DataResponse> putUpdateNotiToken(
            @Query("updateNotificationToken") String updateNotificationToken);

    @GET("Category/GetBrandCategories")
    Call<CategoriesItems> getBrandCategories(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);
    /**
     * SubFragment calls this with its parent category id, page 1 from getData and 2, 3 and onward
     * from loadMore; a successful reply with an empty category list ends its paging.
     */
    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(@Query("parentCategoryId") int parentCategoryId, @Query("pageNumber") int pageNumber);

    /**
     * These product calls fix city, platform and version as static headers, so changing any of
     * those values means editing each annotation, not the callers.
     */
    @Headers({"UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"})
    @GET("Product/GetProductsByProperties")
    Call<ProductsItems> getProductsByProperties(
            @Query("brandId") int brandId,
            @Query("productPropertry") int productPropertry,
            @Query("pageNumber") int pageNumber
    );

    @Headers({"UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"})
    @GET("Product/GetProductDetailsWithRelatedProduct")
    Call<AddToBasketNetworkItems> getProductFullDetails(
            @Query("productId") int productId
    );

    /**
     * brandId is a String here but an int in getProductsByProperties; as a String, a null value
     * drops the parameter from the query.
     */
    @Headers({"UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"})
    @GET("Product/GetMostPopularItems")
    Call<ProductsItems> getGetMostPopularItems(
            @Query("brandId") String brandId,
            @Query("pageNumber") int pageNumber
    );

    /**
     * Carries only the fixed city header, unlike the neighbouring product calls that also send
     * platform and version.
     */
    @GET("Product/GetAlsoPeopleAddedItems")
    @Headers({"UserCity: 1"})
    Call<ProductsItems> getAlsoPeopleAddedItems(
            @Query("brandId") String brandId,
            @Query("pageNumber") int pageNumber
    );

    @Headers({"UserDevicePlatform: 2",
            "UserCity: 1",
            "NewMobileVersion: 11"})
    @GET("Product/GetCategoryItemsByCity")
    Call<ProductsItems> getCategoryItemsByCity(
            @Query("categoryId") int categoryId,
            @Query("pageNumber") int pageNumber
    );

    @GET("Notification/GetUserNotifications")
    Call<NotificationItems> getUserNotifications(@Query("pageNumber") int pageNumber,
                                                 @Query("maximumNotificationNumberToGet") int maximumNotificationNumberToGet);

    @GET("Notification/GetNumberofUnreadNotification")
    Call<UnreadNotificationModel> getUnreadNotificationNumber();

    /**
     * notificationIds is a single String, so a caller with several ids must combine them into that
     * one value before the call.
     */
    @PUT("Notification/UpdateSubscriberNotificationStatus")
    Call<DefaultResponse> updateNotificationStatus(@Query("notificationIds") String notificationIds);

    /**
     * Coordinates are Strings, so they are sent exactly as the caller formats them; both branch
     * lookups reply with BranchesLocation.
     */
    @GET("Branch/GetClosestBranches")
    Call<BranchesLocation> getClosestBranches(@Query("latitude") String latitude,
                                                     @Query("longitude") String longitude);

    @GET("Branch/GetRestaurantClosestBranches")
    Call<BranchesLocation> getRestaurantClosestBranches(@Query("latitude") String latitude,
                                              @Query("longitude") String longitude);

    @PUT("Profile/UpdateLanguage")
    Call<DefaultResponse> updateLanguage(@Query("languageId") int languageId);

    @GET("Brand/GetBrandDetails")
    Call<BrandDetails> getBrandDetails(@Query("brandId") String brandId);

    @GET("Brand/GetMerchantBrands")
    Call<BrandsItems> getBrands(@Query("merchantId") String merchantId,
                                @Query("pageNumber") int pageNumber);

    /**
     * Sends a merchantId query even though the method name mentions a brand, so callers pass the
     * merchant id here.
     */
    @GET("Branch/GetBranches")
    Call<BranchesListItems> getBranchesByBrandId(@Query("merchantId") String merchantId,
                                                      @Query("pageNumber") int pageNumber);

    @GET("Branch/GetBranchesThatHasOrdering")
    Call<BranchesListItems> getBranchesThatHasOrdering(@Query("brandId") String brandId,
                                                     @Query("pageNumber") int pageNumber);

    @GET("Campaign/GetAdvertizing")
    @Headers({"UserDevicePlatform: 2"})
    Call<AdvertizingModel> getAdvertise(@Query("typeId") int typeId);

    @GET("Branch/GetBranchDetails")
    Call<BranchesDetailsItems> getBranchDetails(@Query("branchId") String branchId);

    /**
     * Sends the branch id in the query, while postCheckInResturantCustomer sends its data as a
     * body.
     */
    @POST("Branch/CheckInUser")
    Call<DefaultResponse> postCheckInUser(@Query("branchId") String branchId);

    @POST("Branch/CheckInResturantCustomer")
    Call<DefaultResponse> postCheckInResturantCustomer(@Body RequestBody model);

    @POST("Profile/TransferCustomerBalance")
    Call<DataResponse> postTransferPoints(@Body RequestBody model);

    @POST("Branch/RateUs")
    Call<DataResponse> rateBranch(@Body RequestBody model);

    @GET("Product/GetSliderItems")
    Call<SliderItems> getSliderItems();

    @GET("Common/GetContactInfo")
    Call<ContactUsItems> getContactInfo();

    @POST("Common/SendContactMessage")
    Call<DataResponse> sendContactMessage(@Body RequestBody model);

}

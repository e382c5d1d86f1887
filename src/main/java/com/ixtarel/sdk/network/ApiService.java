/*
 * Declares the Retrofit HTTP endpoints for offers, survey providers, survey user profiles and
 * reward claims. Retrofit generates the implementation, and each method returns a Call that sends
 * nothing until it is executed or enqueued. Most endpoints pass api_key and api_secret as query
 * parameters, and many also pass sub_id.
 */
package com.ixtarel.sdk.network;

import com.ixtarel.sdk.entities.Attribute;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimId;
import com.ixtarel.sdk.entities.ClaimStatus;
import com.ixtarel.sdk.entities.Location;
import com.ixtarel.sdk.entities.Offer;
import com.ixtarel.sdk.entities.PendingClaim;
import com.ixtarel.sdk.entities.SurveyOffer;
import com.ixtarel.sdk.entities.UserProfile;
import com.ixtarel.sdk.entities.IxtarelClaim;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * The relative path resolves against the Retrofit base URL. A null String argument makes
     * Retrofit leave that query parameter out instead of sending it empty.
     */
    @GET("offers")
    Call<Offer[]> getOffers(
        @Query("api_key") String apiKey,
        @Query("api_secret") String apiSecret,
        @Query("sub_id") String subId,
        @Query("age") String age,
        @Query("category") String category,
        @Query("ip") String ip,
        @Query("device") String device,
        @Query("og") String og
    );

    /**
     * isMobile is a primitive boolean, so it is always sent, as "true" or "false".
     */
    @GET("surveys/prv")
    Call<SurveyOffer[]> getProviderSurveys(
        @Query("api_key") String apiKey,
        @Query("api_secret") String apiSecret,
        @Query("provider_key") String providerKey,
        @Query("sub_id") String subId,
        @Query("ip") String ip,
        @Query("is_mobile") boolean isMobile,
        @Query("og") String og
    );

    @FormUrlEncoded // Esto transforma el Map en un cuerpo x-www-form-urlencoded
    @POST
    Call<String> postForm(
        @Url String url,
        @FieldMap Map<String, String> formData
    );

    @GET("surveys/users")
    Call<UserProfile> getSurveyUser(
        @Query("api_key") String apiKey,
        @Query("api_secret") String apiSecret,
        @Query("sub_id") String subId
    );

    @GET
    Call<Location> fetchUrl(@retrofit2.http.Url String url);

    @GET("claims/pending")
    Call<PendingClaim[]> getPendingClaims(
            @Query("api_key") String apiKey,
            @Query("api_secret") String apiSecret,
            @Query("sub_id") String subId
    );

    @GET("surveys/prv/list")
    Call<Attribute[]> getSurveyProviders(
            @Query("api_key") String apiKey,
            @Query("api_secret") String apiSecret
    );

    @GET("claims/clicks")
    Call<ClaimStatus[]> getClicks(
            @Query("api_key") String apiKey,
            @Query("api_secret") String apiSecret,
            @Query("sub_id") String subId
    );

    /**
     * The converter serializes ClaimForm into the request body while the credentials travel in the
     * query string, and the reply is parsed as a ClaimId.
     */
    @POST("claims")
    Call<ClaimId> postClaim(
            @Query("api_key") String apiKey,
            @Query("api_secret") String apiSecret,
            @Query("sub_id") String subId,
            @Body ClaimForm body
    );

    // Obtiene el historial de recompensas acreditadas
    @GET("claims/credited")
    Call<IxtarelClaim[]> getCreditedClaims(
            @Query("api_key") String apiKey,
            @Query("api_secret") String apiSecret,
            @Query("sub_id") String subId
    );
}

/*
 * Retrofit endpoints for the giveaway feature: user profile, prizes, leaderboard, bonus entries
 * and a service-provider dropdown. Every path starts with a slash, so each resolves from the base
 * URL's host root.
 */
package app.api;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import giveaway.BonusEntryEvent;
import giveaway.BonusEntryRequest;
import giveaway.GiveawayModels;
import giveaway.GiveawayProfile;
import giveaway.LeaderBoardEvent;
import giveaway.DropdownResponse;
import giveaway.ProfileResponse;

public interface ContractorAssistApi {

    @GET("/apps/contractor_assist/v1/userinfo/{user_id}")
    Observable<ProfileResponse> getUserInfo(
            @Path("user_id") String user_id, @Query("app_id") String app_id);

    /**
     * The fixed include_all_prizes=true query is part of the path, so every call sends it.
     */
    @GET("/apps/contractor_assist/v1/prize?include_all_prizes=true")
    Observable<GiveawayModels> getPrizes();

    @PUT("/apps/contractor_assist/v1/userinfo/")
    Observable<ProfileResponse> updateUserInfo(
            @Query("preview_date") String date, @Body GiveawayProfile giveawayProfile);

    @GET("/apps/contractor_assist/v1/profile?service_provider=DG")
    Observable<DropdownResponse> getServiceProviderProfile();

    /**
     * A null top or previewDate leaves that query parameter out of the request.
     */
    @GET("/apps/contractor_assist/v1/game/leaderboard")
    Observable<LeaderBoardEvent> getLeaderboard(
            @Query("top") Integer top, @Query("preview_date") String previewDate);

    @POST("/apps/contractor_assist/v1/bonus_entry")
    Observable<BonusEntryEvent> submitBonusEntry(@Body BonusEntryRequest body);
}

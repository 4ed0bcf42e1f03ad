/*
 * Declares the app's server calls on one Retrofit interface: login, master data by block, work
 * submission with an image, leave requests, profile updates and password changes. Each method
 * returns a Call whose response body is read as a String. That needs a String-capable converter on
 * the Retrofit instance that builds this interface. Form-encoded methods send @Field values as
 * URL-encoded pairs, and addWork sends multipart parts.
 */
package com.renrilio.atma.Interface;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface APIInterface {

    /**
     * Retrofit resolves each relative path against this base. The trailing slash keeps paths such
     * as check_login appended after the last segment instead of replacing it.
     */
    public static final String BASEURL = "https://203.0.113.10/dashboard/Atma_app/";

    @FormUrlEncoded
    @POST("check_login")
    Call<String> getUserLogin(@Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("getMasters")
    Call<String> getMasters(@Field("block_id") String block_id);

    /**
     * Each text value is sent as a RequestBody part named in its annotation. The image part
     * carries no name here, so the MultipartBody.Part must supply its own form name and file name.
     * Unlike WorkInterface.addWork, this call also sends from_time, to_time and tot_hours.
     */
    @Multipart
    @POST("addWork")
    Call<String> addWork(@Part("user_id") RequestBody user_id,
                         @Part("dist_id") RequestBody dist_id,
                         @Part("block_id") RequestBody block_id,
                         @Part("village_id") RequestBody village_id,
                         @Part("activity_id") RequestBody activity_id,
                         @Part("sub_activity_id") RequestBody sub_activity_id,
                         @Part("other_activity") RequestBody other_activity,
                         @Part("work_date") RequestBody work_date,
                         @Part("lat") RequestBody lat,
                         @Part("lang") RequestBody lang,
                         @Part("location") RequestBody location,
                         @Part("from_time") RequestBody from_time,
                         @Part("to_time") RequestBody to_time,
                         @Part("tot_hours") RequestBody tot_hours,
                         @Part MultipartBody.Part image);

    @FormUrlEncoded
    @POST("addLeave")
    Call<String> addLeave(@Field("user_id") String user_id,
                          @Field("reason") String reason);

    /**
     * All five values are posted as form fields keyed by the user's id.
     */
    @FormUrlEncoded
    @POST("updateProfile")
    Call<String> updateUser(@Field("id") String id,
                            @Field("name") String name,
                            @Field("qualification") String qualification,
                            @Field("dob") String dob,
                            @Field("doe") String doe);

    @FormUrlEncoded
    @POST("change_password")
    Call<String> changePassword(@Field("id") String id,
                                @Field("newpassword") String newpassword);
}

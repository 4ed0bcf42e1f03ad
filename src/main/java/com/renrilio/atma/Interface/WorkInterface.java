/*
 * Submits a work record as a multipart POST to addWork, relative to BASEURL. Each text value
 * travels as a named RequestBody part, the image goes as a prebuilt MultipartBody.Part, and the
 * server's reply is read as a String.
 */
package com.renrilio.atma.Interface;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface WorkInterface {

    public static final String BASEURL = "http://203.0.113.10/dashboard/Atma_app/";

    /**
     * Takes twelve parts: eleven named text parts followed by the image. It has no from_time,
     * to_time or tot_hours parameters, so those values can't be sent through this interface. To
     * send them, use APIInterface.addWork.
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
                         @Part MultipartBody.Part image);
}

/*
 * Posts a user's id, name, qualification, dob and doe as form fields to updateProfile. The reply
 * comes back as a String, relative to UPDATEURL.
 */
package com.renrilio.atma.Interface;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProfileInterface {

    public static final String UPDATEURL = "http://203.0.113.10/dashboard/Atma_app/";

    @FormUrlEncoded
    @POST("updateProfile")
    Call<String> updateUser(@Field("id") String id,
                            @Field("name") String name,
                            @Field("qualification") String qualification,
                            @Field("dob") String dob,
                            @Field("doe") String doe);
}

/*
 * Sends a user id and a new password as form fields to change_password, and returns the server's
 * String reply.
 */
package com.renrilio.atma.Interface;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PasswordInterface {

    public static final String BASEURL = "https://203.0.113.10/dashboard/Atma_app/";

    @FormUrlEncoded
    @POST("change_password")
    Call<String> changePassword(@Field("id") String id,
                            @Field("newpassword") String newpassword);
}

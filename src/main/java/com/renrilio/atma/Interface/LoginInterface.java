/*
 * Posts a username and password as form fields to check_login, and returns the raw String reply.
 */
package com.renrilio.atma.Interface;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginInterface {

    public static final String LOGINURL = "https://203.0.113.10/dashboard/Atma_app/";

    @FormUrlEncoded
    @POST("check_login")
    Call<String> getUserLogin(@Field("username") String username, @Field("password") String password);
}

/*
 * Posts a user id and a leave reason as form fields to addLeave, and reads the reply as a String.
 */
package com.renrilio.atma.Interface;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LeaveInterface {

    public static final String BASEURL = "http://203.0.113.10/dashboard/Atma_app/";

    @FormUrlEncoded
    @POST("addLeave")
    Call<String> addLeave(@Field("user_id") String user_id,
                            @Field("reason") String reason);
}

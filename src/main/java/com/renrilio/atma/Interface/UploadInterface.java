/*
 * Uploads one multipart file part to `upload` and returns the raw ResponseBody, which the caller
 * must read and close.
 */
package com.renrilio.atma.Interface;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadInterface {

    public static final String UPLOADURL = "http://203.0.113.10/people_app/Temp/";

    @Multipart
    @POST("upload")
    Call<ResponseBody> uploadImage(@Part MultipartBody.Part file);
}

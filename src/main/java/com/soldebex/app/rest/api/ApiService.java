/*
 * Retrofit interface for the form-encoded helpline POST, in which type is the only form field
 * sent.
 */
package com.soldebex.app.rest.api;

import com.soldebex.app.model.help.HelpLineResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("helpline")
    Call<HelpLineResponse> getHelpLine(@Field("type") String type);
}

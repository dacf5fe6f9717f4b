/*
 * Declares Retrofit endpoints for payment reports and wallet data, each sending the authToken
 * header. startPayment and finishPayment both post a PaymentRequest: the first gets no body back
 * and the second gets a PaymentResponse.
 */
package com.quavetro.quavetro.v2.net.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.quavetro.quavetro.v2.data.model.PaymentResponse;
import com.quavetro.quavetro.v2.data.model.requests.PaymentRequest;
import com.quavetro.quavetro.v2.data.model.wallet.WalletEventMapping;
import com.quavetro.quavetro.v2.data.model.wallet.WalletStats;
import com.quavetro.quavetro.v2.net.rbound.Response;

public interface WalletApi {
    @POST("/api/v3/paymentinfo/started")
    Call<Void> startPayment(@Header("authToken") String authToken, @Body PaymentRequest request);

    @POST("/api/v3/paymentinfo/payed")
    Call<Response<PaymentResponse>> finishPayment(@Header("authToken") String authToken, @Body PaymentRequest request);

    /**
     * Retrofit turns the boolean into the query string ?more=true or ?more=false.
     */
    @GET("/api/v3/wallet/events")
    Call<Response<WalletEventMapping>> getEvents(@Header("authToken") String authToken, @Query("more") boolean more);

    @GET("/api/v3/wallet/stats")
    Call<Response<WalletStats>> getStats(@Header("authToken") String authToken);
}

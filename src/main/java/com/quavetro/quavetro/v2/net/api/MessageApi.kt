/*
 * Declares the Retrofit endpoints for messages under /api/v3: creating, feeds, opening, unlocking,
 * voting, bookmarking, reporting, deleting and a per-message chat. Each method sends the caller's
 * token in the authToken header and returns a Call, which sends nothing until it is executed or
 * enqueued. Most replies are parsed as a Response of Message or ChatItem, while report, delete and
 * removeBookmark return Call<Void> and read no body.
 */
package com.quavetro.quavetro.v2.net.api

import com.quavetro.quavetro.v2.data.model.ChatItem
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Response

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MessageApi {
    /**
     * Creates a message with its settings as query parameters, one recipients parameter per list
     * entry. The grid part is always sent, and file, thumbnail and placeholder are left out of the
     * body when null.
     */
    @Multipart
    @POST("/api/v3/message")
    fun send(
        @Header("authToken") authToken: String?,
        @Query("price") price: Int,
        @Query("isPublic") isPublic: Boolean,
        @Query("body") body: String,
        @Query("textPosition") textPosition: Float,
        @Query("recipients") recipients: List<String>,
        @Part("grid") grid: RequestBody,
        @Part file: MultipartBody.Part?,
        @Part thumbnail: MultipartBody.Part?,
        @Part placeholder: MultipartBody.Part?
    ): Call<Response<Message>>

    @PUT("/api/v3/message/{id}/report")
    fun report(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String
    ): Call<Void>

    /**
     * path fills the first segment, so FeedType.EXPLORE.path gives /api/v3/messages/explore/{id},
     * and more asks for a further page of the same feed.
     */
    @GET("/api/v3/messages/{path}/{id}")
    fun feed(
        @Header("authToken") authToken: String?,
        @Path("path") path: String,
        @Path("id") messageId: String = "",
        @Query("more") loadMore: Boolean
    ): Call<Response<Message>>

    @DELETE("/api/v3/message/{id}/delete")
    fun delete(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String
    ): Call<Void>

    @PUT("/api/v3/message/{id}/click/")
    fun click(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String = ""
    ): Call<Response<Message>>

    @PUT("/api/v3/message/{id}/unlock")
    fun unlock(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String = ""
    ): Call<Response<Message>>

    @PUT("/api/v3/message/{id}/bookmark")
    fun bookmark(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String = ""
    ): Call<Response<Message>>

    @PUT("/api/v3/message/{id}/vote")
    fun clap(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String = ""
    ): Call<Response<Message>>

    @GET("/api/v3/message/{id}/chat")
    fun chat(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String = "",
        @Query("more") loadMore: Boolean
    ): Call<Response<ChatItem>>

    /**
     * Sends a text chat entry in the content query parameter, to the same URL as the multipart
     * overload below.
     */
    @POST("/api/v3/message/{id}/chat")
    fun send(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String,
        @Query("content") content: String
    ): Call<Response<ChatItem>>

    /**
     * Sends a file to that chat instead of text, with requestId as a query parameter beside the
     * file part.
     */
    @Multipart
    @POST("/api/v3/message/{id}/chat")
    fun send(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String,
        @Query("requestId") requestId: String,
        @Part file: MultipartBody.Part
    ): Call<Response<ChatItem>>

    @GET("/api/v3/message/{id}")
    fun get(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String = ""
    ): Call<Response<Message>>

    /**
     * Undoes bookmark on the same path, but with DELETE instead of PUT.
     */
    @DELETE("/api/v3/message/{id}/bookmark")
    fun removeBookmark(
        @Header("authToken") authToken: String?,
        @Path("id") messageId: String = ""
    ): Call<Void>
}

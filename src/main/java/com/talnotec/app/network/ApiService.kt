/*
 * Describes the server's REST endpoints for Retrofit, each returning an RxJava 1 Observable of a
 * body parsed with Gson. Methods with @Field send form-encoded bodies; @Path and @Query values
 * fill in the URL. The Factory companion builds the implementation from an OkHttp client with one
 * response interceptor, the address from baseUrl, Gson conversion and the RxJava call adapter.
 * Utils builds image addresses from the same baseUrl, so both follow the one system property.
 */
package com.talnotec.app.network

import com.talnotec.app.data.models.response.authentication.AuthenticationResponseContent
import com.talnotec.app.data.models.response.authentication.AuthorizationResponse
import com.talnotec.app.data.models.response.authentication.PasswordResetSetResponse
import com.talnotec.app.data.models.response.live.AlreadyInitiatedStreamResponse
import com.talnotec.app.data.models.response.live.SetViewerSuccessResponse
import com.talnotec.app.data.models.response.live.UnsetViewerSuccessResponse
import com.talnotec.app.data.models.response.main.UserMentionsResponse
import com.talnotec.app.data.models.response.notifications.NotificationsResponse
import com.talnotec.app.data.models.response.notifications.VideoResponse
import com.talnotec.app.data.models.response.notifications.ViewNotificationResponse
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface ApiService {

    @FormUrlEncoded
    @POST("auth/login")
    fun emailLogin(@Field("email") email: String, @Field("apiKey") apiKey: String,
                   @Field("password") password: String, @Field("platform") platform: String): Observable<AuthenticationResponseContent>

    @POST("auth/authorise")
    fun requestAuthorisation(): Observable<AuthorizationResponse>

    @FormUrlEncoded
    @POST("auth/password")
    fun performChangePasswordRequest(@Field("password") password: String, @Field("code") code: String,
                                     @Field("email") email: String, @Field("apiKey") apiKey: String): Observable<PasswordResetSetResponse>

    @GET("live/stream")
    fun getInitStream(): Observable<AlreadyInitiatedStreamResponse>

    @POST("live/viewer")
    fun setViewer(): Observable<SetViewerSuccessResponse>

    @DELETE("live/viewer")
    fun unsetViewer(): Observable<UnsetViewerSuccessResponse>

    @GET("users")
    fun getUsers(@Query("prefix") prefix: String): Observable<UserMentionsResponse>

    /**
     * The id is put into the path, so id 2 posts to notifications/2/view.
     */
    @POST("notifications/{id}/view")
    fun viewNotification(@Path("id") id: Int): Observable<ViewNotificationResponse>

    /**
     * lastId travels as text; the callers pass an id, "0" for the first page.
     */
    @GET("notifications")
    fun getNotifications(@Query("lastId") lastId: String, @Query("direction") direction: String): Observable<NotificationsResponse>

    @GET("videos/{id}")
    fun getLiveVideo(@Path("id") id: String): Observable<VideoResponse>

    /**
     * The reply is kept as a raw ResponseBody because nothing in it is parsed.
     */
    @FormUrlEncoded
    @POST("push/token")
    fun registerPushToken(@Field("token") token: String): Observable<ResponseBody>

    companion object Factory {
        /** The API's address: the "talnotec.api.url" system property, else a server on this machine. */
        fun baseUrl(): String = System.getProperty("talnotec.api.url", "http://127.0.0.1:8080/")

        fun create(): ApiService {
            // An error response's body is the server's message: it becomes the exception message.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val response = chain.proceed(chain.request())
                // peekBody reads up to 1024 bytes without consuming the body, which Retrofit still
                // reads. Retrofit's HttpException message is "HTTP", the code and this replaced
                // reason phrase, which is why the tests expect "HTTP 401 Wrong password".
                if (response.isSuccessful) response
                else response.newBuilder().message(response.peekBody(1024).string()).build()
            }.build()
            // Retrofit rejects a base URL that does not end in a slash, so a value set through the
            // property needs one too; it is read each time create runs.
            return Retrofit.Builder().baseUrl(baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(ApiService::class.java)
        }
    }
}

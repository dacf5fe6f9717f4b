/*
 * Sets up the Koin object graph for the app across four modules that must be loaded together,
 * because definitions here resolve each other across module boundaries. A single Moshi instance
 * feeds the named JSON adapters in storageModule and the Retrofit converter in networkModule. Each
 * API service is created from a Retrofit, which takes an OkHttpClient, which in turn takes the
 * shared interceptors. Repositories are singles built on those APIs and storage helpers, and the
 * view models are factories that receive the repositories.
 */
package com.quavetro.quavetro.v2

import android.content.Context
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.controllers.NotificationViewModel
import com.quavetro.quavetro.v2.core.contract.Preference
import com.quavetro.quavetro.v2.core.contract.SharedPreferencesStorage
import com.quavetro.quavetro.v2.data.model.IIDHolder
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.net.ServerUrls
import com.quavetro.quavetro.v2.net.interceptor.ConnectivityInterceptor
import com.quavetro.quavetro.v2.net.interceptor.HttpLogger
import com.quavetro.quavetro.v2.net.api.MessageApi
import com.quavetro.quavetro.v2.net.api.UserApi
import com.quavetro.quavetro.v2.net.api.WalletApi
import com.quavetro.quavetro.v2.storage.adapters.IidTokenAdapter
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.quavetro.quavetro.v2.storage.local.ProfileStorage
import com.quavetro.quavetro.v2.storage.repository.MessageRepository
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.quavetro.quavetro.v2.storage.repository.UpdatesRepository
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import com.quavetro.quavetro.v2.storage.repository.WebSocketLiveData
import com.quavetro.quavetro.v2.viewmodels.AccountViewModel
import com.quavetro.quavetro.v2.viewmodels.BillingRepository
import com.quavetro.quavetro.v2.viewmodels.BillingViewModel
import com.quavetro.quavetro.v2.viewmodels.BlockedUserViewModel
import com.quavetro.quavetro.v2.viewmodels.ChatViewModel
import com.quavetro.quavetro.v2.viewmodels.ContactsViewModel
import com.quavetro.quavetro.v2.viewmodels.FeedViewModel
import com.quavetro.quavetro.v2.viewmodels.FollowersViewModel
import com.quavetro.quavetro.v2.viewmodels.MessageViewModel
import com.quavetro.quavetro.v2.viewmodels.ProfileViewModel
import com.quavetro.quavetro.v2.viewmodels.WalletViewModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.io.File
import java.util.Date
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Each view model is a factory, so every request builds a new instance, and bind also registers
 * each definition under ViewModel as an extra type.
 */
val viewModelModule = module {
    factory { NotificationViewModel(get()) } bind ViewModel::class
    factory { FollowersViewModel(get()) } bind ViewModel::class
    factory { BlockedUserViewModel(get()) } bind ViewModel::class
    factory { WalletViewModel(get(), get()) } bind ViewModel::class
    factory { ContactsViewModel(get(), get(), get()) } bind ViewModel::class
    factory { ChatViewModel(get(), get(), get()) } bind ViewModel::class
    factory { MessageViewModel(get()) } bind ViewModel::class
    factory { FeedViewModel(get(), get()) } bind ViewModel::class
    factory { AccountViewModel(get(), get()) } bind ViewModel::class
    factory { ProfileViewModel(get()) } bind ViewModel::class
    factory { BillingViewModel(get()) } bind ViewModel::class
}

val storageModule = module {
    factory { TokenAdapter(get()) }
    // The named lookup is needed because both JsonAdapter singles share one erased class, so Koin
    // cannot tell them apart by type alone.
    factory { IidTokenAdapter(get(), get(name = "IIDHolderAdapter")) }
    factory { ProfileAdapter(get(), get(name = "ProfileAdapter")) }
    factory { ProfileStorage(get()) }
    // As a factory, each Preference<String> request builds a new SharedPreferencesStorage over the
    // "settings_shared" name.
    factory<Preference<String>> { SharedPreferencesStorage(androidContext(), "settings_shared") }
    // The name given here must match the one passed in get(name = ...) above, or resolving
    // IidTokenAdapter fails.
    single<JsonAdapter<IIDHolder>>(name = "IIDHolderAdapter") { get<Moshi>().adapter(IIDHolder::class.java) }
    single<JsonAdapter<Profile>>(name = "ProfileAdapter") { get<Moshi>().adapter(Profile::class.java) }
    single { MessageRepository(get(), get()) }
    single { NotificationRepository(get(), get(), get()) }
    single { UserRepository(get(), get(), get(), get()) }
    single { BillingRepository(get<Context>(), get(), get(), get()) }
    // As a single, the external attachments directory is looked up once, on first request by the
    // name "AttachmentDir".
    single<File>(name = "AttachmentDir") { androidContext().getExternalFilesDir("attachments") }
}

val moshiModule = module {
    single {
        // This one Moshi instance is shared by the named adapters and by every
        // MoshiConverterFactory built below.
        Moshi.Builder()
            // Date values are (de)serialized as RFC 3339 strings
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .build()
    }
}

val networkModule = module {
    // The APIs are singles but Retrofit is a factory, so each of the three services is built from
    // its own Retrofit and OkHttpClient, created once on first use.
    single { get<Retrofit>().create(WalletApi::class.java) }
    single { get<Retrofit>().create(MessageApi::class.java) }
    single { get<Retrofit>().create(UserApi::class.java) }
    single { WebSocketLiveData(get(), get()) }
    single { UpdatesRepository(get()) }
    factory { MoshiConverterFactory.create(get<Moshi>()) }
    // The base URL is read each time a Retrofit is built, which happens only when an API single is
    // first resolved.
    factory {
        Retrofit.Builder()
            .baseUrl(ServerUrls.apiBaseUrl())
            .addConverterFactory(get<MoshiConverterFactory>())
            .client(get<OkHttpClient>())
            .build()
    }
    // Application interceptors run in the order they are added, so the logger sees each request
    // before the connectivity check does.
    factory {
        OkHttpClient.Builder()
            .addInterceptor(get<HttpLogger>())
            .addInterceptor(get<ConnectivityInterceptor>())
            .build()
    }
    // Single, so every client built by the factory above shares this logger.
    single { HttpLogger().withLevel(HttpLoggingInterceptor.Level.NONE) }
    // Built once with the application context, so it does not hold a reference to an Activity.
    single { ConnectivityInterceptor(androidContext()) }
}

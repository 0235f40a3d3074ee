/*
 * Builds the networking stack as singletons: an OkHttp client with a read timeout, a Gson from
 * DeserializerFactory, a Retrofit log sink picked by the development flag, and a RestAdapter that
 * joins these with the request interceptor and the configured endpoint. The network service
 * interface is then created from that adapter. Including AppModule brings in the Context and
 * Environment.Configuration these methods need.
 */
package com.dorbevan.application.modules;

import android.content.Context;

import com.dorbevan.Config;
import com.dorbevan.api.retrofit.DorbeVanNetworkService;
import com.dorbevan.api.retrofit.DorbevanRequestInterceptor;
import com.dorbevan.enums.Environment;
import com.dorbevan.model.deserializers.DeserializerFactory;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import timber.log.Timber;

@Module(includes = AppModule.class)
public class ApiModule {

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(){
        OkHttpClient okHttpClient = new OkHttpClient();
        // 15000 ms is a 15-second read timeout, and connect and write timeouts stay at the
        // client's defaults.
        okHttpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        return okHttpClient;
    }

    @Provides
    @Singleton
    Gson provideGson(Context context){
        // serializeNulls makes Gson write null fields as JSON null instead of leaving them out of
        // the request body.
        return DeserializerFactory.createGsonBuilder(context).serializeNulls().create();
    }

    @Provides @Singleton RestAdapter.Log provideLog(){
        // The flag is read once, when this singleton is first built. Development builds log
        // verbose under the "Retrofit" tag, and the others log at debug level without an explicit
        // tag.
        if(Config.currentConfiguration.IS_DEVELOPMENT){
            return new RestAdapter.Log() {
                @Override public void log(String msg) {
                    Timber.tag("Retrofit").v(msg);
                }
            };
        } else {
            return new RestAdapter.Log() {
                @Override
                public void log(String message) {
                    Timber.d(message);
                }
            };
        }
    }

    @Provides
    @Singleton
    RestAdapter provideRestAdapter(Environment.Configuration config , OkHttpClient okHttpClient, Gson gson, RestAdapter.Log log, DorbevanRequestInterceptor requestInterceptor){
        // The injected config is Config.currentConfiguration (AppModule), so host, scheme and log
        // level are all read from it when the adapter is first built.
        String endpoint = (config.USE_SECURE_API ? "https://" : "http://") + config.REQUEST_HOST;
        return new RestAdapter.Builder()
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(Config.currentConfiguration.NETWORK_LOG_LEVEL)
                .setConverter(new GsonConverter(gson))
                .setLog(log)
                .setRequestInterceptor(requestInterceptor)
                .setEndpoint(endpoint)
                .build();
    }

    @Provides
    @Singleton
    DorbeVanNetworkService provideNetworkService(RestAdapter restAdapter){
        // Retrofit builds the implementation from the interface's annotations. Being a singleton,
        // it is created once and shared by everything that injects it.
        return restAdapter.create(DorbeVanNetworkService.class);
    }
}

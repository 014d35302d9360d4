/*
 * Builds the OkHttp client that React Native's network module uses, adding a certificate
 * transparency check for two backend hosts. MainApplication installs this factory through
 * OkHttpClientProvider at start-up. Each call makes a new log list service and interceptor, so
 * clients share no interceptor state. The interceptor is added as a network interceptor, so it
 * runs on the actual connection and sees its certificates.
 */
package be.calvivio;

import androidx.annotation.NonNull;

import com.appmattus.certificatetransparency.CTInterceptorBuilder;
import com.appmattus.certificatetransparency.loglist.LogListDataSourceFactory;
import com.appmattus.certificatetransparency.loglist.LogListService;
import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import okhttp3.OkHttpClient;

public class CertificateTransparencyClientFactory implements OkHttpClientFactory {
    @NonNull
    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        // The log list is fetched from a public certificate transparency log list endpoint; the
        // numeric argument is passed as given.
        LogListService ctLogListService = LogListDataSourceFactory.INSTANCE.createLogListService("https://www.gstatic.com/ct/log_list/v3/", (kotlin.jvm.functions.Function0<OkHttpClient>) null, 30L, null);
        CTInterceptorBuilder ctInterceptorBuilder = new CTInterceptorBuilder();
        // Only the included hosts are checked; requests to any other host go through the
        // interceptor without this check.
        ctInterceptorBuilder.includeHost("mobile-intermediate.app.example");
        ctInterceptorBuilder.includeHost("qa.mobile-intermediate.app.example");
        ctInterceptorBuilder.setLogListService(ctLogListService);

        // ReactCookieJarContainer keeps the cookie jar React Native's networking expects, so
        // cookies still work with this custom client.
        return new OkHttpClient.Builder()
                .cookieJar(new ReactCookieJarContainer())
                .addNetworkInterceptor(ctInterceptorBuilder.build())
                .build();
    }
}

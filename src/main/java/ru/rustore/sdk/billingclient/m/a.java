/*
 * Supplies the payment backend base URL: it reads a configuration object under the settings
 * holder's lock and uses its URL field, falling back to a fixed default when either the config or
 * that field is null. The context-taking variant delegates to the interface's default
 * implementation.
 */
package ru.rustore.sdk.billingclient.m;

import com.obvator.paylib.paylibpayment.api.config.BackendUrlProvider;
import com.obvator.paylib.paylibpayment.api.domain.entity.PaylibContext;

import kotlin.Lazy;

public final class a implements BackendUrlProvider {

    public final ru.rustore.sdk.billingclient.n.d settings;
    public final ru.rustore.sdk.billingclient.n.c b_3;

    public a() {
        Lazy<ru.rustore.sdk.billingclient.o.a> lazy = ru.rustore.sdk.billingclient.o.a.N;
        ru.rustore.sdk.billingclient.n.d settings = ((ru.rustore.sdk.billingclient.o.a.b) null).a().c();
        this.settings = settings;
        this.b_3 = ((ru.rustore.sdk.billingclient.o.a.b) null).a().b();
    }

    @Override
    public final String baseUrl(PaylibContext paylibContext) {
        return BackendUrlProvider.DefaultImpls.baseUrl(this, paylibContext);
    }

    @Override
    public final String getBaseUrl() {
        ru.rustore.sdk.billingclient.i.d holder = this.settings.d;
        ru.rustore.sdk.billingclient.q.a config;
        // Reads the shared config reference under the holder's monitor.
        synchronized (holder) {
            config = holder.a;
        }
        String url;
        // A config that exists but has a null URL field also takes the default.
        if (config == null || (url = config.c) == null) {
            this.b_3.a.getClass();
            url = "https://smartpay.devices.sberbank.ru:8443/rustore/mobile/";
        }
        return url;
    }
}

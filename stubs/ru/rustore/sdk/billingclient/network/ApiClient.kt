/*
 * Stand-in for RuStore billing client's API client (not shipped with this project); the billing
 * client only builds it and hands it on.
 */
package ru.rustore.sdk.billingclient.network

import com.google.gson.Gson
import okhttp3.OkHttpClient

internal class ApiClient(okHttpClient: OkHttpClient, gson: Gson)

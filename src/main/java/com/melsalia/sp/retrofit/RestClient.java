/*
 * Builds Retrofit proxies of ApiService. getApiService and getApiServicePojo create a fresh
 * adapter on every call, pointed at Config.getBaseURL(). The first decodes bodies with
 * StringConverter over the default HTTP client. The second uses Retrofit's default Gson converter
 * over an OkHttp client with 40-second connect and read timeouts.
 */
package com.melsalia.sp.retrofit;

import com.jakewharton.retrofit.Ok3Client;
import com.melsalia.sp.config.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

/**
 * Rest client used to provide the implementation for
 * api request 
 */
public class RestClient 
{

	public static ApiService getApiService() 
	{
		return new RestAdapter.Builder().setEndpoint(Config.getBaseURL())
				.setConverter(new StringConverter()).setLogLevel(RestAdapter.LogLevel.FULL).build()
				.create(ApiService.class);
	}

	public static ApiService getApiServicePojo() 
	{
		return new RestAdapter.Builder().setEndpoint(Config.getBaseURL()).setClient(getOkHttpClient())
				.setLogLevel(RestAdapter.LogLevel.FULL).build().create(ApiService.class);
	}

	/**
	 * Cached after the first getGoogleApiInterface call, so later calls return the same proxy
	 * pointed at Config.GOOGLE_URL.
	 */
	public static ApiService geoCodeApiService;

	public static ApiService getGoogleApiInterface()
	{

		if(geoCodeApiService==null)
		{
			geoCodeApiService = new RestAdapter.Builder()
						.setEndpoint(Config.GOOGLE_URL)
						.setClient(getOkHttpClient())
						.setLogLevel(RestAdapter.LogLevel.FULL)
						.build()
						.create(ApiService.class);
		}

		return geoCodeApiService;
	}


	private static Ok3Client getOkHttpClient()
	{
		OkHttpClient okHttpClient =  new OkHttpClient.Builder()
				.connectTimeout(40000, TimeUnit.MILLISECONDS)
				.readTimeout(40000, TimeUnit.MILLISECONDS)
				.build();

		return new Ok3Client(okHttpClient);
	}
}

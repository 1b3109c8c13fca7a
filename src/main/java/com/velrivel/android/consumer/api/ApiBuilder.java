/*
 * Builds Retrofit proxies of VelrivelApi. Each proxy gets its own OkHttp client derived from
 * VelrivelApplication.httpClient, with basic logging, an offline check, a fixed User-Agent, a 60
 * second read timeout and HTTP/1.1 only. The base URL comes either from AppProperties.apiUri for a
 * VelrivelURIType or from a caller-supplied string. Response bodies go first to
 * NullOnEmptyConverterFactory and then to Gson, and calls are adapted to RxJava. The gson*Builder
 * helpers make Gson instances with one custom deserializer each, for the builders that take a
 * Gson, while static getInstance* methods keep or rebuild ApiBuilder holders in static fields and
 * hand the proxy out through getService.
 */
package com.velrivel.android.consumer.api;

import android.content.Context;
import android.os.Build;

import com.velrivel.android.consumer.VelrivelApplication;
import com.velrivel.android.consumer.api.factory.NullOnEmptyConverterFactory;
import com.velrivel.android.consumer.api.management.NetworkConnectivityManager;
import com.velrivel.android.consumer.api.utils.AppProperties;
import com.velrivel.android.consumer.api.utils.AppProperties.VelrivelURIType;
import com.velrivel.android.consumer.model.departments.Departments;
import com.velrivel.android.consumer.model.departments.DepartmentsDeserealizer;
import com.velrivel.android.consumer.model.orders.Order;
import com.velrivel.android.consumer.model.orders.OrderDeserializer;
import com.velrivel.android.consumer.model.orders.Orders;
import com.velrivel.android.consumer.model.orders.OrdersDeserializer;
import com.velrivel.android.consumer.model.orders.PaymentOrder;
import com.velrivel.android.consumer.model.orders.PaymentOrderDeserializer;
import com.velrivel.android.consumer.model.products.ProductDeserializer;
import com.velrivel.android.consumer.model.products.Products;
import com.velrivel.android.consumer.model.products.ProductsDeserializer;
import com.velrivel.android.consumer.model.products.RecentProductsDeserializer;
import com.velrivel.android.consumer.model.recipes.Recipe;
import com.velrivel.android.consumer.model.recipes.RecipeDeserializer;
import com.velrivel.android.consumer.model.recipes.Recipes;
import com.velrivel.android.consumer.model.recipes.RecipesDeserializer;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurations;
import com.velrivel.android.consumer.model.serviceproviderconfigurations.ServiceProviderConfigurationsDeserializer;
import com.velrivel.android.consumer.model.shopping.ShoppingList;
import com.velrivel.android.consumer.model.shopping.ShoppingListDeserializer;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItemDeserializer;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItems;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItemsDeserializer;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.model.store.configuration.StoreConfigurationDeserializer;
import com.velrivel.android.consumer.model.store.slot.StoreSlots;
import com.velrivel.android.consumer.model.store.slot.StoreSlotsDeserializer;
import com.velrivel.android.consumer.model.tags.Tag;
import com.velrivel.android.consumer.model.tags.TagDeserializer;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each instance wraps the single VelrivelApi proxy built by its constructor; everything else in
 * the class is static factory and caching code.
 */
public class ApiBuilder {

  /**
   * Turns lack of connectivity into one signal, OfflineException, both before sending and when the
   * connection attempt itself fails. Because it extends IOException, it travels through OkHttp and
   * Retrofit like any other I/O failure.
   */
  public static class RequestInterceptor implements Interceptor {
    final Context context;

    public RequestInterceptor(final Context context) {
      super();
      this.context = context;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {

      // The connectivity check runs on every request, before anything reaches the network, so an
      // offline device fails fast without waiting for a timeout.
      if (!new NetworkConnectivityManager(this.context).hasDataConnectivity()) {
        throw new OfflineException("app_no_internet_connection");
      } else {
        try {
          Request original = chain.request();

          // Nothing is set on this builder, so the request that proceeds is equal to the original.
          Request.Builder requestBuilder = original.newBuilder();

          Request request = requestBuilder.build();
          return chain.proceed(request);
        } catch (ConnectException e) {
          throw new OfflineException("app_no_internet_connection");
        }
      }
    }
  }

  /**
   * Keyed by the caller's identifier, not by URL, and backed by an unsynchronized HashMap.
   */
  private static Map<String, ApiBuilder> instancesCustomUrl = new HashMap<String, ApiBuilder>();

  /**
   * Each gson*Builder method returns a new Gson whose reflective fields map camelCase Java names
   * to snake_case JSON keys, so field shoppingListId reads key shopping_list_id. Each one also
   * registers exactly one custom deserializer; here it is the one for ShoppingList.
   */
  public static Gson gsonShoppingListDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(ShoppingList.class, new ShoppingListDeserializer());

    return gsonBuilder.create();
  }

  public static Gson gsonTagDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Tag.class, new TagDeserializer());

    return gsonBuilder.create();
  }

  public static Gson gsonStoreSlotsDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(StoreSlots.class, new StoreSlotsDeserializer());
    return gsonBuilder.create();
  }

  public static Gson gsonOrderDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Order.class, new OrderDeserializer());

    return gsonBuilder.create();
  }

  public static Gson gsonOrdersDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Orders.class, new OrdersDeserializer());

    return gsonBuilder.create();
  }

  public static Gson gsonPaymentOrderDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(PaymentOrder.class, new PaymentOrderDeserializer());

    return gsonBuilder.create();
  }

  public static Gson gsonProductDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    // The Products type has three different deserializers across the product builders, so which
    // Gson a caller passes decides how a Products body is parsed.
    gsonBuilder.registerTypeAdapter(Products.class, new ProductsDeserializer());
    return gsonBuilder.create();
  }

  public static Gson gsonRecipeDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Recipe.class, new RecipeDeserializer());
    return gsonBuilder.create();
  }

  public static Gson gsonRecipesDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Recipes.class, new RecipesDeserializer());

    return gsonBuilder.create();
  }

  public static Gson gsonDepartmentsDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Departments.class, new DepartmentsDeserealizer());
    return gsonBuilder.create();
  }

  /**
   * Same Products type as gsonProductDeserializerBuilder, but parsed by
   * RecentProductsDeserializer.
   */
  public static Gson gsonRecentProductDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Products.class, new RecentProductsDeserializer());
    return gsonBuilder.create();
  }

  /**
   * Same Products type again, parsed by ProductDeserializer.
   */
  public static Gson gsonSingleProductDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Products.class, new ProductDeserializer());
    return gsonBuilder.create();
  }

  /**
   * Unlike gsonRecipeDeserializerBuilder, this registers RecipeDeserializer for the Recipes type,
   * so a Recipes body is handed to it.
   */
  public static Gson gsonSingleRecipeDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Recipes.class, new RecipeDeserializer());

    return gsonBuilder.create();
  }

  public static Gson gsonStoreConfigurationDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Configuration.class, new StoreConfigurationDeserializer());
    return gsonBuilder.create();
  }

  public static Gson gsonServiceProviderConfigurationsDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(ServiceProviderConfigurations.class, new ServiceProviderConfigurationsDeserializer());
    return gsonBuilder.create();
  }

  public static Gson gsonShoppingListItemsDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(ShoppingListItems.class, new ShoppingListItemsDeserializer());
    return gsonBuilder.create();
  }

  public static Gson gsonShoppingListItemDeserializerBuilder() {
    final GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(ShoppingListItem.class, new ShoppingListItemDeserializer());

    return gsonBuilder.create();
  }

  /**
   * Get a custom User-Agent Header
   *
   * @return custom user-agent String.
   */
  public static String getCustomUserAgent() {
    // The value has the form "Velrivel_Android/20250421 Android/<release> (<device>)". For example,
    // release 14 on device "x" gives "... Android/14 (x)".
    return "Velrivel_Android/20250421 Android/" + Build.VERSION.RELEASE + " (" + Build.DEVICE + ")";
  }

  /**
   * Interceptors run in the order added: logging, offline check, then User-Agent. Because logging
   * comes first, a request rejected as offline is still logged, as a failed call. The plain
   * GsonConverterFactory.create() uses a default Gson with no custom deserializers and no
   * snake_case naming.
   */
  public static Retrofit retrofit(final Context context, final VelrivelURIType uriType) {
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    final String customUserAgent = getCustomUserAgent();

    // Each call builds its own client from the shared application client. If apiCache already
    // exists, every client built here shares that one cache. If it does not, a fresh
    // 10 * 1024 * 1024 = 10,485,760 byte cache is created in the app cache directory and stored
    // as apiCache.
    final OkHttpClient client = VelrivelApplication.httpClient.newBuilder()
      .cache(sharedCache(context))
      .addInterceptor(loggingInterceptor)
      .addInterceptor(new ApiBuilder.RequestInterceptor(context))
      .addInterceptor(new ApiBuilder.UserAgentInterceptor(customUserAgent))
      .readTimeout(60, TimeUnit.SECONDS)
      .protocols(getProtocols())
      .build();

    // Retrofit's baseUrl rejects a URL whose path does not end in "/", so the value from apiUri
    // must end that way or build() fails.
    final String baseURI = AppProperties.apiUri(context, uriType);
    final Retrofit.Builder builder = new Retrofit.Builder()
      .baseUrl(baseURI)
      .client(client)
      .addConverterFactory(new NullOnEmptyConverterFactory())
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    return builder.build();
  }

  /**
   * Builds the same interceptor chain as retrofit(), but with no cache and with the base URL taken
   * as given. A malformed string makes Retrofit.Builder.baseUrl throw IllegalArgumentException.
   */
  public static Retrofit customUrl(final Context context, final String velrivelApiBaseUrl) {
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    final String customUserAgent = getCustomUserAgent();

    final OkHttpClient client = VelrivelApplication.httpClient.newBuilder()
      .addInterceptor(loggingInterceptor)
      .addInterceptor(new ApiBuilder.RequestInterceptor(context))
      .addInterceptor(new ApiBuilder.UserAgentInterceptor(customUserAgent))
      .readTimeout(60, TimeUnit.SECONDS)
      .protocols(getProtocols())
      .build();

    final Retrofit.Builder builder = new Retrofit.Builder()
      .baseUrl(velrivelApiBaseUrl)
      .addConverterFactory(new NullOnEmptyConverterFactory())
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
      .client(client);

    return builder.build();
  }

  /**
   * Identical to customUrl except for followRedirects(false). A 3xx response is returned to the
   * caller as is, with its Location header, instead of being followed.
   */
  public static Retrofit customUrlNoRedirect(final Context context, final String velrivelApiBaseUrl) {
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    final String customUserAgent = getCustomUserAgent();

    final OkHttpClient client = VelrivelApplication.httpClient.newBuilder()
      .followRedirects(false)
      .addInterceptor(loggingInterceptor)
      .addInterceptor(new ApiBuilder.RequestInterceptor(context))
      .addInterceptor(new ApiBuilder.UserAgentInterceptor(customUserAgent))
      .readTimeout(60, TimeUnit.SECONDS)
      .protocols(getProtocols())
      .build();

    final Retrofit.Builder builder = new Retrofit.Builder()
      .baseUrl(velrivelApiBaseUrl)
      .addConverterFactory(new NullOnEmptyConverterFactory())
      .addConverterFactory(GsonConverterFactory.create())
      .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
      .client(client);

    return builder.build();
  }

  /**
   * Same cached client as retrofit(), but bodies are converted with the caller's Gson. Passing,
   * say, gsonOrdersDeserializerBuilder() makes Orders responses go through OrdersDeserializer.
   */
  public static VelrivelApi buildCustomRetrofitService(final Context context, final VelrivelURIType uriType, final Gson gson) {
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    final String customUserAgent = getCustomUserAgent();

    final OkHttpClient client = VelrivelApplication.httpClient.newBuilder()
      .cache(sharedCache(context))
      .addInterceptor(loggingInterceptor)
      .addInterceptor(new ApiBuilder.RequestInterceptor(context))
      .addInterceptor(new ApiBuilder.UserAgentInterceptor(customUserAgent))
      .readTimeout(60, TimeUnit.SECONDS)
      .protocols(getProtocols())
      .build();

    final String baseURI = AppProperties.apiUri(context, uriType);
    final Retrofit.Builder builder = new Retrofit.Builder()
      .baseUrl(baseURI)
      .addConverterFactory(new NullOnEmptyConverterFactory())
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
      .client(client);

    return builder.build().create(VelrivelApi.class);
  }

  /**
   * Same as buildCustomRetrofitService except that the client has no cache, so responses are
   * neither stored in nor served from apiCache.
   */
  public static VelrivelApi buildCustomRetrofitServiceAPI(final Context context, final VelrivelURIType uriType, final Gson gson) {
    final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
    final String customUserAgent = getCustomUserAgent();

    final OkHttpClient client = VelrivelApplication.httpClient.newBuilder()
      .addInterceptor(loggingInterceptor)
      .addInterceptor(new ApiBuilder.RequestInterceptor(context))
      .addInterceptor(new ApiBuilder.UserAgentInterceptor(customUserAgent))
      .readTimeout(60, TimeUnit.SECONDS)
      .protocols(getProtocols())
      .build();

    final String baseURI = AppProperties.apiUri(context, uriType);
    final Retrofit.Builder builder = new Retrofit.Builder()
      .baseUrl(baseURI)
      .client(client)
      .addConverterFactory(new NullOnEmptyConverterFactory())
      .addConverterFactory(GsonConverterFactory.create(gson))
      .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    return builder.build().create(VelrivelApi.class);
  }

  /**
   * Create the API service for the given URI type.
   */
  public static VelrivelApi buildRetrofitService(final Context context, final VelrivelURIType uriType) {
    // A new client and proxy are built on each call; only the shared cache is reused.
    return retrofit(context, uriType).create(VelrivelApi.class);
  }

  /**
   * Builds a fresh, uncached service for the URL on each call, without consulting or filling
   * instancesCustomUrl.
   */
  public static VelrivelApi buildRetrofitServiceCustom(final Context context, final String velrivelApiBaseUrl) {
    return customUrl(context, velrivelApiBaseUrl).create(VelrivelApi.class);
  }


  /**
   * getInstance overwrites instance on every call. instance2 is built once for API_2 and then
   * reused for the life of the process.
   */
  private static ApiBuilder instance, instance2;
  private static ApiBuilder instanceCustomService = null;
  private static ApiBuilder instanceWordpress = null;
  /**
   * Lazily created by whichever runs first, sharedCache or one of the null checks in the
   * getInstance* methods. Only clients built through sharedCache attach it.
   */
  private static Cache apiCache;
  private static Cache apiCache2;
  /**
   * Together with customServiceURIType, records which service instanceCustomService was last built
   * for. It starts empty, so the first custom-service request always builds.
   */
  private static String instanceGsonName = "";
  private static VelrivelURIType customServiceURIType = VelrivelURIType.API;

  private VelrivelApi apiModule;
  private static Boolean isCacheRequired;

  /**
   * Synchronized, so concurrent client builds going through this method create at most one Cache
   * object.
   */
  private static synchronized Cache sharedCache(final Context context) {
    if (apiCache == null) {
      apiCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10Mb cache.
    }
    return apiCache;
  }

  /**
   * Every constructor builds its proxy immediately, so creating an ApiBuilder always creates a new
   * OkHttpClient and a new Retrofit.
   */
  public ApiBuilder(final Context context, final VelrivelURIType uriType) {
    super();
    this.apiModule = retrofit(context, uriType).create(VelrivelApi.class);
  }

  /**
   * Chosen over the URI-type constructor by the String parameter type; it builds an uncached
   * client for that base URL.
   */
  public ApiBuilder(final Context context, final String customEndpoint) {
    super();
    this.apiModule = customUrl(context, customEndpoint).create(VelrivelApi.class);
  }

  /**
   * Any value of noRedirect, true or false, gives a client that does not follow redirects, because
   * the overload itself is what selects customUrlNoRedirect.
   */
  public ApiBuilder(final Context context, final String customEndpoint, final boolean noRedirect) {
    super();
    this.apiModule = customUrlNoRedirect(context, customEndpoint).create(VelrivelApi.class);
  }

  public ApiBuilder(final Context context, final VelrivelURIType uriType, final Gson gson) {
    super();
    this.apiModule = buildCustomRetrofitService(context, uriType, gson);
  }

  /**
   * Whatever isCacheRequired holds, this overload builds the uncached client through
   * buildCustomRetrofitServiceAPI.
   */
  public ApiBuilder(final Context context, final VelrivelURIType uriType, final Gson gson, Boolean isCacheRequired) {
    super();
    this.apiModule = buildCustomRetrofitServiceAPI(context, uriType, gson);
  }

  /**
   * This always rebuilds the instance. The shared cache is created only if it does not exist yet.
   */
  public static ApiBuilder getInstanceWordpress(final Context context) {

    instanceWordpress = new ApiBuilder(context, VelrivelURIType.WORDPRESS);

    return instanceWordpress;
  }

  /**
   * A new instance and client are built on every call, and the static field is overwritten.
   * The first client ever built creates apiCache, and later clients share it.
   */
  public static ApiBuilder getInstance(final Context context, final VelrivelURIType uriType) {
    instance = new ApiBuilder(context, uriType);

    if (apiCache == null) {
      apiCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10Mb cache.
    }

    return instance;
  }

  /**
   * The context is only used on the first call; later calls return the same instance whatever
   * context they pass.
   */
  public static ApiBuilder getInstance2(final Context context) {

    if (instance2 == null) {
      instance2 = new ApiBuilder(context, VelrivelURIType.API_2);
    }

    if (apiCache2 == null) {
      apiCache2 = new Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10Mb cache.
    }

    return instance2;
  }

  /**
   * Returns the instance stored under customUrlIdentifier and reads customUrl only when none
   * exists yet. For example, calls with ("a", url1) and then ("a", url2) both return the url1
   * service.
   */
  public static ApiBuilder getInstanceCustomUrl(final Context context, final String customUrl, final String customUrlIdentifier) {
    ApiBuilder customUrlInstance = instancesCustomUrl.get(customUrlIdentifier);
    
    if (customUrlInstance == null) {
      customUrlInstance = new ApiBuilder(context, customUrl);
      instancesCustomUrl.put(customUrlIdentifier, customUrlInstance);
    }

    if (apiCache == null) {
      apiCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10Mb cache.
    }

    return customUrlInstance;
  }

  /**
   * Rebuilds when the URI type or id differs from the last build, or when the stored id is empty.
   * For example, (API,"tags") twice reuses one instance, then (API,"orders") rebuilds, and going
   * back to "tags" rebuilds again, since only the last build is remembered. An empty
   * customServiceId rebuilds on every call, and the gson argument is never compared.
   */
  public static ApiBuilder getInstanceCustomService(final Context context, final VelrivelURIType uriType, final Gson gson, final String customServiceId) {
    if (customServiceURIType != uriType || instanceGsonName.isEmpty() || !instanceGsonName.equals(customServiceId)) {
      instanceCustomService = new ApiBuilder(context, uriType, gson);
      customServiceURIType = uriType;
      instanceGsonName = customServiceId;
    }

    if (apiCache == null) {
      apiCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024); // 10Mb cache.
    }

    return instanceCustomService;
  }

  /**
   * Shares instanceCustomService, customServiceURIType and instanceGsonName with
   * getInstanceCustomService. An instance built by either method is returned by the other when
   * type and id match, whether or not its client has a cache.
   */
  public static ApiBuilder getInstanceCustomServiceWithoutCache(final Context context, final VelrivelURIType uriType, final Gson gson, final String customServiceId, Boolean isCacheRequired) {
    if (customServiceURIType != uriType || instanceGsonName.isEmpty() || !instanceGsonName.equals(customServiceId)) {
      instanceCustomService = new ApiBuilder(context, uriType, gson, ApiBuilder.isCacheRequired);
      customServiceURIType = uriType;
      instanceGsonName = customServiceId;
    }
    ApiBuilder.isCacheRequired = isCacheRequired;
    return instanceCustomService;
  }

  /**
   * Not cached: each call builds a new uncached client that does not follow redirects, which suits
   * endpoints where a redirect response must be seen directly.
   */
  public static ApiBuilder getInstanceUploadFile(final Context context, final String customEndpoint) {
    final ApiBuilder apiBuilder = new ApiBuilder(context, customEndpoint, true);

    return apiBuilder;
  }

  /**
   * Returns a new list on each call holding only HTTP_1_1, so every client built here speaks
   * HTTP/1.1 and never negotiates HTTP/2. OkHttp accepts such a list because it contains HTTP_1_1.
   */
  public static List<Protocol> getProtocols() {
    final List<Protocol> protocols = new ArrayList<>();
    protocols.add(Protocol.HTTP_1_1);
    return protocols;
  }

  /**
   * header() replaces any User-Agent already on the request instead of adding a second one. As an
   * application interceptor it runs before OkHttp's own default header is considered, so this
   * value is the one sent.
   */
  public static class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(final String userAgent) {
      this.userAgent = userAgent;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
      final Request originalRequest = chain.request();
      final Request requestWithUserAgent = originalRequest.newBuilder()
        .header("User-Agent", this.userAgent)
        .build();
      return chain.proceed(requestWithUserAgent);
    }
  }

  /**
   * Being an IOException lets interceptors throw it through OkHttp's chain, and callers can catch
   * it separately to tell missing connectivity apart from other I/O errors.
   */
  public static class OfflineException extends IOException {
    public OfflineException(final String message) {
      super(message);
    }
  }

  /**
   * Returns the proxy made in the constructor, the same object for the whole life of this
   * ApiBuilder.
   */
  public VelrivelApi getService() {
    return this.apiModule;
  }
}

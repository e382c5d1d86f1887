/*
 * Holds one process-wide SDK object that keeps the app's credentials and user id, talks to a REST
 * backend through a Retrofit service, and caches small pieces of state in the default
 * SharedPreferences. Callers get the instance and call initialize before anything else: it stores
 * the context, keys and prefs, reads two theme colors, and starts background lookups of the
 * external IP and of the user's registration. The fetch and send methods run their Retrofit calls
 * synchronously on an AsyncTask background thread and pass the result to the callback from
 * onPostExecute; if a call throws, the callback gets the empty default instead. Offer and survey
 * requests reuse the stored IP for six hours, and survey providers are cached as JSON for seven
 * days. Every error report and screen event carries the map built by buildRequestParams.
 */
package com.ixtarel.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.ixtarel.sdk.entities.Attribute;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimId;
import com.ixtarel.sdk.entities.ClaimStatus;
import com.ixtarel.sdk.entities.Location;
import com.ixtarel.sdk.entities.Offer;
import com.ixtarel.sdk.entities.PendingClaim;
import com.ixtarel.sdk.entities.SurveyOffer;
import com.ixtarel.sdk.entities.UserProfile;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.network.ApiService;
import com.ixtarel.sdk.network.Callback;
import com.ixtarel.sdk.network.NetworkException;
import com.ixtarel.sdk.utils.EventLogger;
import com.ixtarel.sdk.utils.LogUtils;
import com.ixtarel.ixtarel_app.ColorRes;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IxtarelSdk {
    private static final String LOG_TAG = IxtarelSdk.class.getSimpleName();

    private static final String EXTERNAL_IP_URL = "https://wall.offerhub.example/ipsrv";
    private static final String EXTERNAL_IP_PREF_KEY = "EXTERNAL_IP_PREF_KEY";
    private static final String EXTERNAL_IP_DATE_PREF_KEY = "EXTERNAL_IP_DATE_PREF_KEY";
    private static final String POSTA_CODE_REGEX_PREF_KEY = "POSTA_CODE_REGEX_PREF_KEY";
    private static final String SURVEYS_REQUEST_RESPONSE_PREF_KEY = "SURVEYS_REQUEST_RESPONSE_PREF_KEY";
    private static final String SURVEYS_REQUEST_DATE_PREF_KEY = "SURVEYS_REQUEST_DATE_PREF_KEY";
    private static final String IXTAREL_USER_REGISTERED_PREF = "IXTAREL_USER_REGISTERED_PREF";
    /**
     * Returned by getPostalCodeRegex only while prefs is null. It accepts letters, digits,
     * underscore, dot and hyphen, and the empty string too, because of the star.
     */
    private static final String TEXT_REGEX = "^[a-zA-Z0-9_.-]*$";
    // 6 hours, in seconds
    private static final long EXTERNAL_IP_FRESH_TIME = 21600L;
    // 7 days, in seconds
    private static final long SURVEYS_FRESH_TIME = 604800L;

    /**
     * Internal IxtarelSdk instance object. This object accessible via IxtarelSdk.getInstance()
     */
    private static volatile IxtarelSdk instance;
    /**
     * Built once in the constructor. fetchUrl and postForm take absolute URLs, so those requests
     * skip the base URL.
     */
    private final ApiService api;

    /**
     * isInitialized treats a non-null context as the initialized state, so assigning it here is
     * what makes later initialize calls do nothing but warn.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Null until setCategoryId is called. fetchOffers then sends an empty string for it.
     */
    private Integer categoryId;
    private String apiKey;
    private String apiSecret;
    private String subId;
    /**
     * Both colors stay -1 until initialize resolves them from color resources.
     */
    private int primaryColor = -1;
    private int confirmButtonColor = -1;
    private String offerCategory;
    /**
     * Empty until initialize. Any error report sent before that carries an empty package.
     */
    private String packageName = "";

    /**
     * Sets up the HTTP client and the API service.
     */
    protected IxtarelSdk() {
        Log.d("OFFERHUB", LOG_TAG);

        // Connect and read timeouts of 30 s. A request that exceeds them throws, and the catch
        // blocks in the fetch methods turn that into an empty result.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();

        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.offerhub.example/v2/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        this.api = retrofit.create(ApiService.class);
    }

    /**
     * The cache check decides the path. If the cache has expired, the providers are fetched in the
     * background. If it is still fresh, the callback runs at once on the caller's thread with the
     * parsed cache, before this method returns. Example: a cache written 3 days ago is 259200 s
     * old, which is under 604800, so no request is made.
     */
    protected void fetchSurveyProviders(final Callback<Attribute[]> callback) {

        if (isSurveysCacheExpired()) {
            Logger.info("Getting surveys providers...");
            new AsyncTask<Void, Void, Void>() {

                Attribute[] surveyProviders = new Attribute[0];

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Response<Attribute[]> response = api.getSurveyProviders(apiKey, apiSecret).execute();
                        if (response != null && response.body() != null) {
                            surveyProviders = response.body();
                            // The cache is written only for a non-null body. A failed request
                            // therefore leaves the earlier cache and its date untouched, while
                            // this call's callback still gets an empty array.
                            cacheSurveys(surveyProviders);
                        }
                    } catch (final Exception e) {
                        LogUtils.logErrorWithData("getSurveysProviders", "request error", e, buildRequestParams());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    callback.onResult(surveyProviders);
                }
            }.execute();
        } else {
            callback.onResult(getCachedSurveys());
        }
    }

    protected void fetchSurveys(final String category, final Callback<SurveyOffer[]> callback) {
        Logger.info("Getting surveys...");
        new AsyncTask<Void, Void, Void>() {

            SurveyOffer[] surveys = new SurveyOffer[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String externalIp = prefs.getString(EXTERNAL_IP_PREF_KEY, "");
                    // The IP is looked up again only when the stored one is missing or older than
                    // six hours. If that lookup yields no body, getIp throws, the catch logs it,
                    // and the survey request is never sent.
                    if (!isExternalIpFresh()) {
                        Response<Location> response = api.fetchUrl(EXTERNAL_IP_URL).execute();
                        externalIp = response.body().getIp();
                        saveExternalIp(response.body());
                    }
                    Response<SurveyOffer[]> response = api.getProviderSurveys(apiKey, apiSecret, category, subId, externalIp, true, "sdk-surveywall").execute();
                    if (response != null && response.body() != null) {
                        surveys = response.body();
                        // Each survey gets a random score (3-5) and count (90-200)
                        Random rand = new Random();
                        // The scores and counts are not read from the response, and they differ on
                        // every call.
                        for (SurveyOffer surveyOffer : surveys) {
                            int score = rand.nextInt(3) + 3;
                            surveyOffer.setScore(score);
                            int count = rand.nextInt(111) + 90;
                            surveyOffer.setCount(count);
                        }
                    }
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("getSurveys", "request error", e, buildRequestParams());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResult(surveys);
            }
        }.execute();
    }


    /**
     * Same shape as the other list fetches: one request keyed by apiKey, apiSecret and subId, with
     * an empty array on failure or on a null body.
     */
    protected void fetchPendingClaims(final Callback<PendingClaim[]> callback) {
        Logger.info("Getting pending claims...");
        new AsyncTask<Void, Void, Void>() {

            PendingClaim[] claims = new PendingClaim[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<PendingClaim[]> response = api.getPendingClaims(apiKey, apiSecret, subId).execute();
                    if (response != null && response.body() != null) {
                        claims = response.body();
                    }
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("getPendingClaims", "request error", e, buildRequestParams());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResult(claims);
            }
        }.execute();
    }


    protected void fetchClicks(final Callback<ClaimStatus[]> callback) {
        Logger.info("Getting clicks...");
        new AsyncTask<Void, Void, Void>() {

            ClaimStatus[] clicks = new ClaimStatus[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<ClaimStatus[]> response = api.getClicks(apiKey, apiSecret, subId).execute();
                    if (response != null && response.body() != null) {
                        clicks = response.body();
                    }
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("getClicks", "request error", e, buildRequestParams());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResult(clicks);
            }
        }.execute();
    }


    /**
     * Sends both the category argument and the categoryId field set through setCategoryId. Before
     * the request it refreshes a stale IP in the same way fetchSurveys does.
     */
    protected void fetchOffers(final String category, final Callback<Offer[]> callback) {
        Logger.info("Getting offers...");
        new AsyncTask<Void, Void, Void>() {

            Offer[] offers = new Offer[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String externalIp = prefs.getString(EXTERNAL_IP_PREF_KEY, "");
                    if (!isExternalIpFresh()) {
                        Response<Location> response = api.fetchUrl(EXTERNAL_IP_URL).execute();
                        externalIp = response.body().getIp();
                        saveExternalIp(response.body());
                    }
                    // This local shadows the field, which is why the field is read through
                    // IxtarelSdk.this. A null field is sent as an empty string.
                    String categoryId = "";
                    if (IxtarelSdk.this.categoryId != null) categoryId = String.valueOf(IxtarelSdk.this.categoryId);
                    Response<Offer[]> response = api.getOffers(apiKey, apiSecret, subId, categoryId, category, externalIp, "android", "sdk-offerwall").execute();
                    if (response != null && response.body() != null) {
                        offers = response.body();
                    }
                } catch (final Exception e) {
                    // buildRequestParams returns a new map on each call, so adding the category
                    // here affects only this one report.
                    final Map<String, String> requestDataParams = buildRequestParams();
                    requestDataParams.put("category", category);
                    LogUtils.logErrorWithData("getOffersByCategory", "request error", e,  requestDataParams);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResult(offers);
            }
        }.execute();
    }


    /**
     * answers must hold at least eight entries. With fewer, indexing throws on the caller's thread
     * before any task starts; entries past index 7 are ignored.
     */
    protected void sendSurveyProfile(String[] answers, final Callback<String> callback) {
        Logger.info("sendSurveyProfileAnswers...");
        final Map<String, String> map = new HashMap<>();
        map.put("api_key", apiKey);
        map.put("api_secret", apiSecret);
        map.put("user_id", subId);
        map.put("answers[0]", answers[0]);
        map.put("answers[1]", answers[1]);
        map.put("answers[2]", answers[2]);
        map.put("answers[3]", answers[3]);
        map.put("answers[4]", answers[4]);
        map.put("answers[5]", answers[5]);
        map.put("answers[6]", answers[6]);
        map.put("answers[7]", answers[7]);


        new AsyncTask<Void, Void, Void>() {

            String answer = "";

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<String> response = api.postForm("https://surveywall.offerhub.example/api/panelist", map).execute();
                    // A null body reaches the callback as null. If the call throws, the initial
                    // empty string is kept instead.
                    answer = response.body();
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("sendSurveyProfileAnswers", "request error", e, buildRequestParams());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResult(answer);
            }
        }.execute();
    }


    /**
     * Requests the credited claims for subId. The callback gets an empty array on error or on a
     * null body.
     */
    protected void fetchClaims(final Callback<IxtarelClaim[]> callback) {
        Logger.info("Getting claims...");
        new AsyncTask<Void, Void, Void>() {

            IxtarelClaim[] claims = new IxtarelClaim[0];

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<IxtarelClaim[]> response = api.getCreditedClaims(apiKey, apiSecret, subId).execute();
                    if (response != null && response.body() != null) {
                        claims = response.body();
                    }
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("getClaims", "request error", e, buildRequestParams());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResult(claims);
            }
        }.execute();
    }


    /**
     * The callback receives null whenever the request throws or the body is empty, so callers must
     * handle a null ClaimId.
     */
    protected void sendClaim(final ClaimForm claim, final Callback<ClaimId> callback) {
        Logger.info("sendClaim...");
        new AsyncTask<Void, Void, Void>() {

            ClaimId claimId = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<ClaimId> response = api.postClaim(apiKey, apiSecret, subId, claim).execute();
                    claimId = response.body();
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("sendClaim", "request error", e, buildRequestParams());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onResult(claimId);
            }
        }.execute();
    }


    /**
     * Stores the IP, the current time in milliseconds and the zip regex through three separate
     * apply calls. An empty IP throws NetworkException, which the calling task catches and logs,
     * and the previously stored IP stays in place. When prefs is null, the error is logged rather
     * than thrown.
     */
    private void saveExternalIp(Location location) throws NetworkException {
        Logger.debug("saveExternalIp - " + location.getZipRe());
        if (prefs != null)  {
            if (location == null || TextUtils.isEmpty(location.getIp())) {
                throw new NetworkException("Invalid Ip");
            }
            prefs.edit().putString(EXTERNAL_IP_PREF_KEY, location.getIp()).apply();
            prefs.edit().putLong(EXTERNAL_IP_DATE_PREF_KEY, System.currentTimeMillis()).apply();
            prefs.edit().putString(POSTA_CODE_REGEX_PREF_KEY, location.getZipRe()).apply();
        } else {
            LogUtils.logErrorWithData("saveExternalIp", "prefs == null", new Exception("prefs == null"), buildRequestParams());
        }
    }


    /**
     * Before initialize this returns the permissive TEXT_REGEX. After it, this returns the regex
     * stored by the last IP lookup, or an empty string if none has been stored yet.
     */
    protected String getPostalCodeRegex() {
        if (prefs != null)  {
            return prefs.getString(POSTA_CODE_REGEX_PREF_KEY, "");
        } else {
            return TEXT_REGEX;
        }
    }


    /**
     * Only ever sets the flag to true. A null profile or a subId of 0 or less leaves the stored
     * value as it was.
     */
    private void updateRegistration(UserProfile userProfile) {
        if (userProfile != null && userProfile.getSubId() > 0) {
            prefs.edit().putBoolean(IXTAREL_USER_REGISTERED_PREF, true).apply();
        }
    }

    protected void logScreenView(String screenName) {
        EventLogger.logEvent(screenName, buildRequestParams());
    }

    /**
     * Callers read the JSON as a whole: isSurveysCacheExpired treats missing JSON or a zero
     * timestamp as expired. The JSON is committed synchronously, while the timestamp is applied
     * asynchronously.
     */
    private void cacheSurveys(Attribute[] surveys) {
        final String response = new Gson().toJson(surveys);
        prefs.edit().putString(SURVEYS_REQUEST_RESPONSE_PREF_KEY, response).commit();
        prefs.edit().putLong(SURVEYS_REQUEST_DATE_PREF_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * Returns instance of IxtarelSdk.
     */
    public static IxtarelSdk getInstance() {
        Log.d(IxtarelSdk.class.getSimpleName(), "getInstance");
        // Double-checked locking. The volatile field makes a thread that sees a non-null instance
        // also see it fully constructed, and the second null check inside the lock stops two
        // threads from each creating one.
        if (instance == null) {
            synchronized (IxtarelSdk.class) {
                if (instance == null) {
                    instance = new IxtarelSdk();
                }
            }
        }
        return instance;
    }


    /**
     * synchronized, so two concurrent calls cannot both pass the isInitialized check. Only context
     * and apiKey are checked for null; apiSecret and subId are stored as given.
     */
    public synchronized void initialize(Context context, String apiKey, String apiSecret, String subId) {
        if (context == null || apiKey == null) {
            throw new IllegalArgumentException("IxtarelSdk configuration can not be initialized with null values");
        }

        if (!isInitialized()) {
            Log.d(LOG_TAG,  "Initialize " + IxtarelSdk.class.getSimpleName() + " with configuration");
            packageName = context.getApplicationContext().getPackageName();

            this.context = context;
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.apiKey = apiKey;
            this.apiSecret = apiSecret;
            this.subId = subId;

            loadPrimaryColor();
            loadConfirmButtonColor();

            try {
                // The locale string is built and discarded. An exception raised while reading it
                // is only logged and does not stop initialization.
                this.context.getResources().getConfiguration().locale.toString();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }

            // Both lookups run in the background and do not block. A fetch started right after
            // initialize may still find no stored IP and will then look one up itself.
            fetchExternalIp();
            fetchUserInfo();
        } else {
            Log.w(LOG_TAG, "Try to initialize " + IxtarelSdk.class.getSimpleName() + " which had already been initialized before. To re-init " + IxtarelSdk.class.getSimpleName() + " with new configuration call " + IxtarelSdk.class.getSimpleName() + ".destroy() at first.");
        }
    }


    /**
     * Runs at initialize whether or not the stored IP is still fresh, so each initialization
     * refreshes the IP, its timestamp and the postal code regex.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchExternalIp() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<Location> response = api.fetchUrl(EXTERNAL_IP_URL).execute();
                    saveExternalIp(response.body());
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("getExternalIpConfigFromNetwork", "request error", e, buildRequestParams());
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
            }

        }.execute();
    }

    /**
     * Marks the user as registered when the backend returns a profile with a positive sub id.
     * Other outcomes leave the flag unchanged.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchUserInfo() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Response<UserProfile> response = api.getSurveyUser(apiKey, apiSecret, subId).execute();
                    updateRegistration(response.body());
                } catch (final Exception e) {
                    LogUtils.logErrorWithData("getUserInfo", "request error", e, buildRequestParams());
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void result) {
            }

        }.execute();
    }

    /**
     * Attached to every error report and screen-view event. ip is "" before initialize or before the
     * first successful IP lookup.
     */
    private Map<String, String> buildRequestParams() {
        // A new mutable map is built on each call, so callers may add keys to it. Values are null
        // for fields that initialize has not set yet.
        final Map<String, String> params = new HashMap<>();
        params.put("package", packageName);
        params.put("api_key", apiKey);
        params.put("sub_id", subId);
        params.put("ip", getExternalIp());
        return params;
    }


    public void setEnvironment(String environment) {
        Gender.valueOf(environment);
    }


    /**
     * Returns current primaryColor parameter.
     */
    public int getPrimaryColor() {
        return primaryColor;
    }


    /**
     * Check if IxtarelSdk had been initialized already and is ready for further configuration
     */
    public boolean isInitialized() {
        return this.context != null;
    }


    /**
     * Before initialize this returns silently without opening anything.
     */
    public void openOfferWall() {
        if (!isInitialized()) {
            return;
        }

        OfferWallActivity.start(context);
    }

    public void openSurveyWall() {
        if (!isInitialized()) {
            return;
        }
        // Chooses the screen from the stored flag. Until fetchUserInfo or markUserRegistered sets
        // it, a user whom the backend knows still gets the welcome screen.
        if (isUserRegistered()) {
            SurveysOfferWallActivity.start(context);
        } else {
            SurveysWelcomeActivity.start(context);
        }
    }

    protected boolean isUserRegistered() {
        if (prefs != null) {
            return prefs.getBoolean(IXTAREL_USER_REGISTERED_PREF, false);
        } else {
            return false;
        }
    }

    /**
     * Requires initialize to have run, because prefs is used without a null check here.
     */
    protected void markUserRegistered() {
        prefs.edit().putBoolean(IXTAREL_USER_REGISTERED_PREF, true).apply();
    }

    /**
     * Return current external ip or an empty string if it is unknown
     */
    private String getExternalIp() {
        if (prefs != null) {
            return prefs.getString(EXTERNAL_IP_PREF_KEY, "");
        } else {
            return "";
        }
    }


    /**
     * Check if external ip is fresh enough not to ask it again. Otherwise it returns false.
     * Fresh time is 6 hours (in seconds).
     */
    private boolean isExternalIpFresh() {
        // Called only from background tasks after initialize, because prefs is not null-checked
        // here. Example: an IP saved 5 h ago gives 18000000 ms, or 18000 s, which is under 21600,
        // so it is fresh. At exactly 6 h, 21600 is not less than the limit, so a new lookup is
        // made.
        if (TextUtils.isEmpty(prefs.getString(EXTERNAL_IP_PREF_KEY, ""))) {
            return false;
        }
        long timeStamp = prefs.getLong(EXTERNAL_IP_DATE_PREF_KEY, 0);
        if (timeStamp == 0) {
            return false;
        }
        long delta = System.currentTimeMillis() - timeStamp;
        return (delta / 1000) < EXTERNAL_IP_FRESH_TIME;
    }

    /**
     * Missing prefs, missing JSON or a zero timestamp all count as expired. Example: exactly 7
     * days gives 604800 s, which is at least the limit, so the providers are fetched again. A
     * clock set back makes delta negative, so the cache counts as fresh.
     */
    private boolean isSurveysCacheExpired() {
        if (prefs != null) {
            if (TextUtils.isEmpty(prefs.getString(SURVEYS_REQUEST_RESPONSE_PREF_KEY, ""))) {
                return true;
            }
            long timeStamp = prefs.getLong(SURVEYS_REQUEST_DATE_PREF_KEY, 0);
            if (timeStamp == 0) {
                return true;
            }
            final long delta = System.currentTimeMillis() - timeStamp;
            return (delta / 1000) >= SURVEYS_FRESH_TIME;
        }
        return true;
    }

    /**
     * A parse failure is swallowed and yields the empty array set above. This method is reached
     * only when isSurveysCacheExpired found non-empty JSON.
     */
    private Attribute[] getCachedSurveys() {
        Attribute[] result = new Attribute[0];
        try {
            final String surveysCache = prefs.getString(SURVEYS_REQUEST_RESPONSE_PREF_KEY, "");
            result = new Gson().fromJson(surveysCache, Attribute[].class);
        } catch (Exception ignored) {
        }
        return result;
    }

    private void loadConfirmButtonColor() {
        // Both color loaders need the context stored by initialize; they run from there just after
        // it is assigned.
        confirmButtonColor = ContextCompat.getColor(context, ColorRes.confirm_button_color);
    }

    private void loadPrimaryColor() {
        primaryColor = ContextCompat.getColor(context, ColorRes.ixtarel_primary_color);
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text, and the field
     * then keeps its old value. Example: "12" becomes 12 and is later sent by fetchOffers as "12".
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = Integer.valueOf(categoryId);
    }

    public String getOfferCategory() {
        return offerCategory;
    }

    public int getConfirmButtonColor() {
        return confirmButtonColor;
    }
}

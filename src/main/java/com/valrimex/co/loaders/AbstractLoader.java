/*
 * Base for loaders that run one REST call off the main thread and report its outcome to an
 * activity. Subclasses supply the call in doLoadInBackground; loadInBackground catches Retrofit
 * failures and stores them, so a null result plus a stored error means failure. The nested
 * callbacks destroy each loader once it finishes, then route to onError or the subclass's
 * onResponse. onError shows a snackbar on network errors and, on HTTP 401, clears stored
 * preferences and sends the user to the login screen.
 */
package com.valrimex.co.loaders;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.valrimex.co.MyApplication;
import com.valrimex.co.network.AppRestApi;
import com.valrimex.co.network.AppService;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.LoginActivity;
import com.valrimex.co.utils.AppPreference;
import com.google.gson.JsonParseException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class AbstractLoader<T> extends AsyncTaskLoader<T> {
    private final AppService mAppService;
    private T mResult;
    private RetrofitError mError;

    /**
     * Package-private, so only loaders in this package extend it; each instance builds its own
     * service from the given context.
     */
    AbstractLoader(Context context) {
        super(context);
        mAppService = new AppRestApi(context).getService();
    }

    AppService getService() {
        return mAppService;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is redelivered without a new request; only a null result starts a load,
        // so a call that returned null is repeated on each start.
        if (mResult == null) forceLoad();
        else deliverResult(mResult);
    }

    protected abstract T doLoadInBackground();

    @Override
    public final T loadInBackground() {
        try {
            T result = doLoadInBackground();
            mResult = result;
            return result;
        } catch (RetrofitError e) {
            mError = e;
            return null;
        }
    }

    @Override
    public void deliverResult(T data) {
        // Cached before forwarding so a later onStartLoading reuses it.
        mResult = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // Cancels any load in progress; the next start reloads only if no result was cached.
        cancelLoad();
    }

    RetrofitError getError() {
        return mError;
    }

    /**
     * Callbacks bound to one AbstractActivity, whose loader manager and snackbar serve results and
     * errors.
     */
    public static abstract class AbstractLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {
        private final AbstractActivity mActivity;

        public AbstractLoaderCallbacks(AbstractActivity activity) {
            mActivity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(final Loader<T> loader, T response) {
            final LoaderManager loaderManager = mActivity.getSupportLoaderManager();

            // Destroying here means a later initLoader with this id builds a new loader and sends
            // a new request instead of redelivering this cached result.
            loaderManager.destroyLoader(loader.getId());

            // Unchecked cast: these callbacks assume every loader they receive is an
            // AbstractLoader.
            AbstractLoader<T> abstractLoader = (AbstractLoader<T>) loader;
            RetrofitError error = abstractLoader.getError();

            // A stored error takes precedence; the response is null in that case.
            if (error != null) {
                onError(abstractLoader, error);
            } else {
                onResponse(abstractLoader, response);
            }
        }

        @SuppressWarnings("EmptyMethod")
        @Override
        public void onLoaderReset(Loader<T> loader) {
        }

        /**
         * Returns true when handled here: a network error, or a 401 outside LoginActivity. Returns
         * false for a 401 on LoginActivity or any other status, e.g. a 403 reaches default and
         * sets false, so overrides can call super and handle the rest. With neither a network
         * error nor a response it stays true. An Exception thrown while handling is printed and
         * true is returned.
         */
        public boolean onError(final AbstractLoader<T> loader, final RetrofitError error) {
            boolean handled = true;
            try {
                if (error.isNetworkError()) {
                    handleNetworkError(error);
                    return handled;
                }
                final Response response = error.getResponse();
                if (response != null) {
                    switch (response.getStatus()) {
                        // The token was rejected, so stored preferences are reset; unless already
                        // on LoginActivity the login screen is started and every activity of this
                        // affinity finished.
                        case 401://bad token authorization
                            AppPreference.getInstance().reset();
                            if (!(mActivity instanceof LoginActivity)) {
                                // MyApplication.mContext is an application context, so
                                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from it.
                                MyApplication.mContext.startActivity(new Intent(MyApplication.mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                ActivityCompat.finishAffinity(mActivity);
                                break;
                            }
                            // Already on the login screen: left for the caller to handle.
                            handled = false;
                            break;
                        default:
                            handled = false;
                            break;
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return handled;
        }

        public void handleNetworkError(RetrofitError retrofitError) {
            // Skips the message when no activity was given.
            if (mActivity != null)
                mActivity.showSnackbar("Network error!!");
        }

        /**
         * Called when no error was stored; the response may still be null if the service call
         * returned null.
         */
        public abstract void onResponse(final AbstractLoader<T> loader, T response);
    }
}

// Stand-in for the Tenor SDK's ApiClient: calls the GIF search server off the main thread and
// hands the answers back on it.
package com.tenor.android.core.network;

import android.content.Context;
import android.os.AsyncTask;

import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.model.impl.Tag;

import java.util.List;
import java.util.function.Function;

public class ApiClient {
    private static IApiClient service;

    /** Receives a server answer on the main thread. */
    public interface Callback<T> {
        void success(T response);
    }

    public static void init(Context context, ApiService.IBuilder<IApiClient> builder) {
        service = builder.create();
    }

    public static void search(String query, Callback<List<Result>> callback) {
        call(s -> s.search(query), callback);
    }

    public static void getTrendingTags(Callback<List<Tag>> callback) {
        call(IApiClient::getTrendingTags, callback);
    }

    public static void getSearchSuggestions(String query, Callback<List<String>> callback) {
        call(s -> s.getSearchSuggestions(query), callback);
    }

    /** Counts one share of the GIF with this id. */
    public static void registerShare(Context context, String id) {
        service.registerShare(id);
    }

    public static int getShareCount(String id) {
        return service.getShareCount(id);
    }

    private static <T> void call(final Function<IApiClient, T> request, final Callback<T> callback) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                return request.apply(service);
            }

            @Override
            protected void onPostExecute(T response) {
                callback.success(response);
            }
        }.execute();
    }
}

// Stand-in for the Tenor SDK's ApiService: builds the client of the GIF search server.
package com.tenor.android.core.network;

import android.content.Context;

import java.io.File;

public final class ApiService {

    public interface IBuilder<T> {
        IBuilder<T> apiKey(String apiKey);

        T create();
    }

    /**
     * Builds a client of the local catalogue server; its folder comes from system property
     * "gifmaker.catalogue". The catalogue takes any key.
     */
    public static class Builder<T> implements IBuilder<T> {
        private final Class<T> serviceClass;

        public Builder(Context context, Class<T> serviceClass) {
            this.serviceClass = serviceClass;
        }

        @Override
        public IBuilder<T> apiKey(String apiKey) {
            return this;
        }

        @Override
        public T create() {
            File folder = new File(System.getProperty("gifmaker.catalogue", "stubs/catalogue"));
            return serviceClass.cast(new CatalogueServer(folder));
        }
    }
}

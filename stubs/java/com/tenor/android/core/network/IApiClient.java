// Stand-in for the Tenor SDK's IApiClient: the GIF search server's endpoints (answered by CatalogueServer).
package com.tenor.android.core.network;

import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.model.impl.Tag;

import java.util.List;

public interface IApiClient {

    /** GIFs whose tags match words of the query, best match first. */
    List<Result> search(String query);

    /** Tags of the catalogue, most used first. */
    List<Tag> getTrendingTags();

    /** Tags related to the query, most related first, without the query's own words. */
    List<String> getSearchSuggestions(String query);

    void registerShare(String id);

    int getShareCount(String id);
}

// Stand-in for the unserved library Giphy core SDK (com.giphy.sdk.core): the API calls the app makes.
package com.giphy.sdk.core.network.api;

import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.concurrent.Future;

public interface GPHApi {
    Future search(String searchQuery, MediaType type, Integer limit, Integer offset, RatingType rating,
                  LangType lang, CompletionHandler<ListMediaResponse> completionHandler);
}

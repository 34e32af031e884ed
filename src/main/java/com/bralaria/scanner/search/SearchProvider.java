/*
 * Supplies search suggestions from locally stored feeds: queryItems matches feed descriptions
 * against the typed text, and buildSuggestionInfo turns each match into a suggestion whose
 * subtitle names the first county's location.
 */
package com.bralaria.scanner.search;

import com.bralaria.persistence.Persistence;
import com.bralaria.persistence.suggestions.SuggestionInfo;
import com.bralaria.persistence.suggestions.SuggestionsProvider;
import com.bralaria.scanner.R;
import com.radioreference.model.County;
import com.radioreference.model.Feed;

import java.util.List;

public class SearchProvider extends SuggestionsProvider<Feed> {

    @Override
    public List<Feed> queryItems(String query) {
        // the query is bound as an argument instead of being pasted into the SQL
        String where = "description LIKE ? LIMIT 20";
        // Wrapping the text in % lets LIKE match it anywhere in the description, and the LIMIT 20
        // in the clause caps the result count.
        String[] whereArgs = new String[]{"%" + query + "%"};
        return Persistence.quick(getContext()).findAll(Feed.class, where, whereArgs);
    }

    @Override
    public SuggestionInfo buildSuggestionInfo(Feed data) {
        String location;
        // Feeds with no counties get an empty subtitle; otherwise only the first county is shown.
        if (data.getCounties() != null && data.getCounties().size() > 0) {
            County county = data.getCounties().get(0);
            location = getContext().getString(R.string.feed_description, county.getName(), county.getStateName(), county.getCountryName());
        } else {
            location = "";
        }
        return new SuggestionInfo.Builder()
                .setId(data.getId())
                .setText(data.getDescription())
                .setDescription(location)
                .build();
    }
}

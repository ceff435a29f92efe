package search;

import android.provider.SearchIndexableData;

/**
 * A raw Settings search row: the platform's indexable data plus the texts the index shows.
 */
public final class SearchIndexRow extends SearchIndexableData {
    public String title;
    public String summary;
    public String keywords;
    public String screenTitle;
}

/*
 * Serves search suggestions for a search box: it sends a non-blank query to Google's suggestion
 * endpoint and returns the phrases as a MatrixCursor, one row per phrase. A blank query falls
 * through to SearchRecentSuggestionsProvider, which answers from its stored recent queries. The
 * UriMatcher routes each URI; query serves only the suggestion paths, while getType also names
 * types for the dictionary paths and shortcut refresh.
 */
package com.belberen.videovaiokplayer.provider;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.belberen.videovaiokplayer.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Provides search suggestions fetched from an online suggestion service.
 */
public class MyProvider extends SearchRecentSuggestionsProvider {

    //The authority for this provider
    public static String authority = "com.mill.moo";

    //A content URI for the dictionary table
    public static final Uri CONTENT_URI = Uri.parse("content://" + authority + "/"
            + "dictionary");
    String TAG = "DictionaryProvider";
    //The incoming URI matches the main table URI pattern
    private static final int MAIN = 0;
    //The incoming URI matches the search suggestions URI pattern
    private static final int SEARCH_SUGGESTIONS = 2;
    private static final int SHORTCUT_REFRESH = 3;
    /**
     * A UriMatcher instance
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    public MyProvider() {
        // Mode 1 is the value of SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES, the mode
        // the base class uses for its recent-query table.
        setupSuggestions(authority, 1);
    }

    /**
     * Factory method for this content provider's {@link UriMatcher}
     */
    private static UriMatcher buildUriMatcher() {
        // Runs during static initialization; authority is declared above uriMatcher, so it is
        // already assigned here, and moving it below would register a null authority.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "dictionary", MAIN);
        matcher.addURI(authority, "dictionary/#", 1);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGESTIONS);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGESTIONS);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return matcher;
    }

    private Cursor getSuggestions(String query) {
        // Lower-casing happens before encoding, so mixed-case input sends the same request as its
        // lower-case form.
        query = query.toLowerCase();

        return fetchSuggestions(query, new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_ICON_1, "search_suggest_query",
                SearchManager.SUGGEST_COLUMN_FORMAT});
    }

    private MatrixCursor fetchSuggestions(String query, String[] projection) {

        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection connection = null;
        try {

            StringBuilder requestStringBuilder = new StringBuilder("http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=");
            requestStringBuilder.append(URLEncoder.encode(query, "utf8"));

            URL requestURL = new URL(requestStringBuilder.toString());
            connection = (HttpURLConnection) requestURL.openConnection();

            InputStreamReader stream = new InputStreamReader(connection.getInputStream());
            char [] buffer = new char[1024];
            int bytes;
            while ((bytes = stream.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, bytes);
            }

        } catch (MalformedURLException e) {

        } catch (IOException e) {

        } finally {
            // Disconnect runs on success and failure alike; after an error the builder holds
            // whatever was read so far, possibly nothing.
            if (connection != null) {
                connection.disconnect();
            }
        }


        try {
            // Element 1 is read as an array of phrases, e.g. ["cat",["cat videos","cats"]] gives
            // two rows; an empty body from a failed request throws JSONException, and the method
            // returns null.
            JSONArray jArray = new JSONArray(stringBuilder.toString());
            JSONArray jsonSuggestionsArray = jArray.getJSONArray(1);

            List<String> resultsList = new ArrayList<>(jsonSuggestionsArray.length());
            for (int i = 0; i < jsonSuggestionsArray.length();++i) {
                resultsList.add(jsonSuggestionsArray.getString(i));
            }

            int index = 0;
            MatrixCursor suggestionCursor = new MatrixCursor(projection);
            // One array is reused for every row; the format slot is never set and stays null, and
            // _id takes the row's index from 0.
            Object[] suggestion = new Object[projection.length];
            for (Object item:resultsList) {
                suggestion[0] = index;
                suggestion[1] = item;
                suggestion[2] = R.drawable.ic_search_white_24dp;
                suggestion[3] = "";
                ++index;
                suggestionCursor.addRow(suggestion);
            }
            return suggestionCursor;

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        /*
         * Chooses the MIME type based on the incoming URI pattern
         */
        switch (uriMatcher.match(uri)) {
            case MAIN:
                return "vnd.android.cursor.dir/vnd.example.android.mavo";

            // The "dictionary/#" path, a numeric ID segment such as dictionary/42, gets the item
            // MIME type, while the bare dictionary path gets the directory type.
            case 1:
                return "vnd.android.cursor.item/vnd.example.android.mavo";
				/*
				 * Return the MIME type for search suggestions.
				 */
            case SEARCH_SUGGESTIONS:
                return SearchManager.SUGGEST_MIME_TYPE;
            case SHORTCUT_REFRESH:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:

                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        return super.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGESTIONS:
                // A suggestion query must pass its search text in selectionArgs; a null array is
                // rejected.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }

                // Empty or whitespace-only text goes to the base class, which answers from its
                // recent-query table.
                if (selectionArgs == null || selectionArgs.length == 0 || selectionArgs[0].trim().length() == 0) {
                    return super.query(uri, projection, selection, selectionArgs, sortOrder);
                }

                // Only the first selection argument is used as the search text; the cursor is null
                // if the request or parsing failed.
                return getSuggestions(selectionArgs[0]);

			/*
			 * If the URI doesn't match any of the known patterns, throw an
			 * exception.
			 */
            default:

                // The dictionary and shortcut paths also land here, since query handles only
                // suggestion URIs.
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }
}

/*
 * Caches API replies in the api_responses table, keyed by store URL, endpoint name and request
 * params. Each method builds its own ApiDatabaseHelper and database connection, runs one query,
 * insert or update, and closes everything in finally, so no connection is shared between calls.
 * Failures show a generic localized toast, and the two readers then return null, as they do when
 * no row matches. updateNamedResponse ignores the request's endpoint and targets the cart details
 * route, first reading that route's stored params through getParams.
 */
package com.jaldeza.prestashopgenericapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.AppConstants;
import com.jaldeza.prestashopgenericapp.classes.CachedRequest;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;

public class ApiResponseStore {
    /**
     * Used both to open the database helper and to show error toasts.
     */
    private Context context;

    private ApiResponseStore(Context context) {
        this.context = context;
    }

    /**
     * Each instance holds only the context; no connection outlives a single method call.
     */
    public static ApiResponseStore create(Context context) {
        return new ApiResponseStore(context);
    }

    /**
     * Maps a CachedRequest onto the four stored columns, with the endpoint stored under "name".
     */
    private ContentValues toContentValues(CachedRequest request) {
        ContentValues values = new ContentValues();
        values.put("store_url", request.getUrl());
        values.put("name", request.getEndpoint());
        values.put("params", request.getParams());
        values.put("response", request.getResponse());
        return values;
    }

    /**
     * Returns the params of the last row that the cursor yields for this URL and endpoint; the
     * query has no ORDER BY, and null comes back on no match or on failure.
     */
    public String getParams(String url, String endpoint) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ApiDatabaseHelper storeDatabaseHelper = null;
        try {
            storeDatabaseHelper = new ApiDatabaseHelper(context);
            db = storeDatabaseHelper.getWritableDatabase();
            cursor = db.query("api_responses", null,
                    "store_url=? AND name=?",
                    new String[]{url, endpoint}, null, null, null);
            // getCount is checked first, so an empty result returns null rather than reading a
            // missing row.
            if (cursor.getCount() > 0 && cursor.moveToLast()) {
                return cursor.getString(cursor.getColumnIndex("params"));
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonMethods.
                    getLocalizedString(context, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
        } finally {
            // Each resource is closed only if it was opened, since an earlier step may have thrown
            // before it was assigned.
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
            if (storeDatabaseHelper != null)
                storeDatabaseHelper.close();
        }
        return null;
    }

    /**
     * Needs an exact match on URL, endpoint and params; if several rows match, the first one the
     * cursor yields is returned.
     */
    public String getResponse(String url, String endpoint, String params) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ApiDatabaseHelper storeDatabaseHelper = null;
        try {
            storeDatabaseHelper = new ApiDatabaseHelper(context);
            db = storeDatabaseHelper.getWritableDatabase();
            cursor = db.query("api_responses", null,
                    "store_url=? AND name=? AND params=?",
                    new String[]{url, endpoint, params}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("response"));
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonMethods.
                            getLocalizedString(context, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
            if (storeDatabaseHelper != null)
                storeDatabaseHelper.close();
        }
        return null;
    }

    /**
     * Adds a row without looking for an existing one; whether a second row with the same keys is
     * accepted depends on the table's constraints, and a rejected insert ends in the catch.
     */
    public void insertResponse(CachedRequest cachedRequest) {
        SQLiteDatabase db = null;
        ApiDatabaseHelper storeDatabaseHelper = null;
        try {
            storeDatabaseHelper = new ApiDatabaseHelper(context);
            db = storeDatabaseHelper.getWritableDatabase();
            db.insertOrThrow("api_responses", null,
                    toContentValues(cachedRequest));
        } catch (Exception e) {
            Toast.makeText(context, CommonMethods.
                            getLocalizedString(context, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
        } finally {
            if (db != null)
                db.close();
            if (storeDatabaseHelper != null)
                storeDatabaseHelper.close();
        }
    }

    /**
     * Only the response column changes; if no row matches the three keys, nothing is written and
     * no row is added.
     */
    public void updateResponse(CachedRequest cachedRequest) {
        SQLiteDatabase db = null;
        ApiDatabaseHelper storeDatabaseHelper = null;
        try {
            storeDatabaseHelper = new ApiDatabaseHelper(context);
            db = storeDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("response", cachedRequest.getResponse());
            db.update("api_responses", values,
                    "store_url=? AND name=? AND params=?",
                    new String[]{cachedRequest.getUrl(), cachedRequest.getEndpoint(),
                            cachedRequest.getParams()});
        } catch (Exception e) {
            Toast.makeText(context, CommonMethods.
                            getLocalizedString(context, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
        } finally {
            if (db != null)
                db.close();
            if (storeDatabaseHelper != null)
                storeDatabaseHelper.close();
        }
    }

    /**
     * Only the request's URL and response are used; the row updated is the cart details row whose
     * params getParams reports, and nothing happens if there is none.
     */
    public void updateNamedResponse(CachedRequest cachedRequest) {
        SQLiteDatabase db = null;
        ApiDatabaseHelper storeDatabaseHelper = null;
        try {
            storeDatabaseHelper = new ApiDatabaseHelper(context);
            db = storeDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("response", cachedRequest.getResponse());
            // getParams opens and closes its own helper, separate from the db opened above.
            String cachedParams =
                    getParams(cachedRequest.getUrl(), AppConstants.routeGetCartDetails);
            if (cachedParams != null) {
                db.update("api_responses", values,
                        "store_url=? AND name=? AND params=?",
                        new String[]{cachedRequest.getUrl(), AppConstants.routeGetCartDetails,
                                cachedParams});
            }
        } catch (Exception e) {
            Toast.makeText(context, CommonMethods.
                            getLocalizedString(context, R.string.app_text_msg_went_wrong),
                    Toast.LENGTH_SHORT).show();
        } finally {
            if (db != null)
                db.close();
            if (storeDatabaseHelper != null)
                storeDatabaseHelper.close();
        }
    }
}

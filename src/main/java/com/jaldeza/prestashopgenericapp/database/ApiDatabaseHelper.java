/*
 * Opens the asset-packaged SQLite file "prestashopgeneric_mobile_app_apis.db", schema version 3,
 * in the app's external files directory.
 */
package com.jaldeza.prestashopgenericapp.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ApiDatabaseHelper extends SQLiteAssetHelper {

    public ApiDatabaseHelper(Context ctx) {
        super(
                ctx,
                "prestashopgeneric_mobile_app_apis.db", ctx.getExternalFilesDir(null).getAbsolutePath(),
                null, 3
        );
    }
}

package com.jaldeza.prestashopgenericapp.database;

import android.content.Context;

import com.e.a.a_2;

/**
 * Opens the API database, schema version 3, in the app's external files directory.
 */
public class ApiDatabaseHelper extends a_2 {

    public ApiDatabaseHelper(Context ctx) {
        super(
                ctx,
                "prestashopgeneric_mobile_app_apis.db", ctx.getExternalFilesDir(null).getAbsolutePath(),
                null, 3
        );
    }
}

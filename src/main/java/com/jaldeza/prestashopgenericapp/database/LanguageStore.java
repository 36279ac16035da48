/*
 * Static helpers over the language_details table in the same asset database. They insert one
 * language's translated texts in a single transaction, delete a language by ISO code, and look up
 * one text by key and ISO code. Each call opens its own ApiDatabaseHelper.
 */
package com.jaldeza.prestashopgenericapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.language.Translated_texts;

public class LanguageStore {
    /**
     * Returns an empty string when the iso code is empty, no row matches or the query fails.
     */
    public static String getTranslatedText(Context ctx, String key, String isoCode) {
        String translatedText = "";
        Cursor c = null;
        // The helper and database are opened before the try, so a failure to open propagates to
        // the caller instead of yielding the empty text.
        ApiDatabaseHelper helper = new ApiDatabaseHelper(ctx);
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            if (isoCode != null && !isoCode.isEmpty()) {
                // The key is compared without regard to case; the iso code must match exactly.
                c = db.rawQuery("select * from language_details where lower(id_lang) = lower(?)" +
                        " AND iso_code = ?", new String[]{key, isoCode});
                c.moveToFirst();
                if (c != null && c.getCount() > 0)
                    translatedText = c.getString(c.getColumnIndex("translated_text"));
                c.close();
            }
        } catch (Throwable e) {
            // any failure falls back to the empty text
        } finally {
            db.close();
        }
        return translatedText;
    }

    /**
     * Opening the writable database once lets SQLiteAssetHelper put the bundled database file in
     * place before any query runs.
     */
    public static void openDatabase(Context ctx) {
        ApiDatabaseHelper helper = new ApiDatabaseHelper(ctx);
        helper.getWritableDatabase();
        helper.close();

    }

    /**
     * Deletes every row stored for this language code.
     */
    public static void deleteLanguage(Context ctx, String languageCode) {
        ApiDatabaseHelper helper = new ApiDatabaseHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "delete from language_details where iso_code=?;";
        db.execSQL(sql, new Object[]{languageCode});
        db.close();
        helper.close();
    }

    public static ContentValues toContentValues(Translated_texts translated_texts) {
        ContentValues values = new ContentValues();
        // The translation's unique key goes into id_lang, the column getTranslatedText matches
        // against the key.
        values.put("id_lang", translated_texts.getUnique_key());
        values.put("iso_code", translated_texts.getIso_code());
        values.put("translated_text", translated_texts.getTrans_text());
        return values;
    }

    public static void insertTranslations(Context ctx, Translated_texts[] translationList) {
        ApiDatabaseHelper helper = new ApiDatabaseHelper(ctx);
        SQLiteDatabase db = helper.getWritableDatabase();
        /** all translations are inserted within a single transaction */
        db.beginTransaction();
        // A rejected row shows a toast and the loop continues; for example, with 100 rows and one
        // rejected, the other 99 are still committed.
        for (Translated_texts translation : translationList) {
            try {
                db.insertOrThrow("language_details", null, toContentValues(translation));
            } catch (Exception e) {
                Toast.makeText(ctx, CommonMethods.
                                getLocalizedString(ctx, R.string.app_text_msg_went_wrong),
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Marking the transaction successful before endTransaction is what commits it; without
        // this call every insert would be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        helper.close();
    }
}

/*
 * Keeps the catalogue's products in one SQLite table keyed by code. ProductImportTask saves each
 * product of a new list, replacing rows with the same code, and then deletes those the list lacks.
 */
package com.brarito.pelegrini.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarito.pelegrini.data.Product;

import java.util.ArrayList;

/**
 * The products of the downloaded catalogue, in SQLite.
 */
public class ProductRepository extends SQLiteOpenHelper {
    public ProductRepository(Context context) {
        super(context, "products.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so a product saved twice leaves one row.
        db.execSQL("CREATE TABLE product (code TEXT PRIMARY KEY, name TEXT, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Product> getAll() {
        ArrayList<Product> products = new ArrayList<>();
        // Closing the database here is allowed: the helper opens it again on the next get call.
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("product", new String[]{"code", "name", "image"}, null, null, null, null, "code")) {
            while (cursor.moveToNext()) {
                products.add(new Product(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return products;
    }

    public void save(Product product) {
        ContentValues values = new ContentValues();
        values.put("code", product.getCode());
        values.put("name", product.getName());
        values.put("image", product.getImage());
        // CONFLICT_REPLACE swaps out the whole row of an existing code, so a changed name or image
        // overwrites the old one.
        getWritableDatabase().insertWithOnConflict("product", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Product product) {
        // Only the code is used; a code with no row deletes nothing.
        getWritableDatabase().delete("product", "code = ?", new String[]{product.getCode()});
    }
}

/*
 * Immutable product row: code, name and encoded image name, stored as given.
 */
package com.brarito.pelegrini.data;

/**
 * A catalogue product; image is the encoded name that ImageUtils resolves.
 */
public class Product {
    /**
     * The key: ProductRepository keeps one row per code, and the import matches old and new lists
     * by it.
     */
    private final String code;
    private final String name;
    private final String image;

    public Product(String code, String name, String image) {
        this.code = code;
        this.name = name;
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}

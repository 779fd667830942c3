package com.qualadex.android.model;

/**
 * A user of the app.
 */
public class UserAsset extends Asset {

    /**
     * Users show no text, so getText keeps the null default.
     */
    public String firstName;
}

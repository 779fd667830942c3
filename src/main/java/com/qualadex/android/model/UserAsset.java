package com.qualadex.android.model;

/**
 * A user of the app.
 */
public class UserAsset extends Asset {

    public int id;
    public String firstName;
}

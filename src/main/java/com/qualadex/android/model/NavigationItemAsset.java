/*
 * Carries a navigation target across a Parcel: a destination string, a resource id and a Bundle of
 * extras for the screen being opened. It is built with the no-argument constructor and the
 * setters. writeToParcel and CREATOR keep the same order: destination, then resource id, then
 * extras.
 */
package com.qualadex.android.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Where the app navigates to: a destination, the id of the resource behind it and extras for the
 * screen.
 */
public class NavigationItemAsset extends Asset implements Parcelable {

    private String navigationDestination;
    private int resourceId;
    /**
     * Starts as an empty Bundle, so getExtraBundle on a new item is never null, and callers add
     * extras to this live instance.
     */
    private Bundle extraBundle = new Bundle();

    public NavigationItemAsset() {}

    public String getNavigationDestination() {
        return navigationDestination;
    }

    public void setNavigationDestination(String navigationDestination) {
        this.navigationDestination = navigationDestination;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(navigationDestination);
        dest.writeInt(resourceId);
        dest.writeBundle(extraBundle);
    }

    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {

        public NavigationItemAsset createFromParcel(Parcel source) {
            NavigationItemAsset asset = new NavigationItemAsset();
            asset.navigationDestination = source.readString();
            asset.resourceId = source.readInt();
            // Passing this class's loader lets Parcelable values inside the extras be
            // unmarshalled; the written Bundle is never null, so the one read back isn't either.
            asset.extraBundle = source.readBundle(NavigationItemAsset.class.getClassLoader());
            return asset;
        }

        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };
}

/*
 * Turns the app's own scheme links into navigation items. A link counts only when its scheme
 * matches and its host is a destination FragmentFactory accepts. An optional numeric last path
 * segment becomes the resource id.
 */
package com.qualadex.android;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * The app's own deep links: scheme://destination[/resourceId], for a destination that
 * FragmentFactory shows.
 */
public final class Utils {

    public static final String DEEPLINK_SCHEME = "qualadex";

    private Utils() {}

    public static boolean isDeeplinkUri(@Nullable Uri uri) {
        // A null uri, another scheme, or an unknown host all make this false.
        return uri != null && DEEPLINK_SCHEME.equals(uri.getScheme()) && FragmentFactory.isDestination(uri.getHost());
    }

    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(Context context, @Nullable Uri uri) {
        if (!isDeeplinkUri(uri)) {
            return null;
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(uri.getHost());
        String resourceId = uri.getLastPathSegment();
        // Only all-digit segments are parsed; others leave the resource id unset, and a digit run
        // beyond int range makes parseInt throw NumberFormatException.
        if (resourceId != null && resourceId.matches("\\d+")) {
            navigationItemAsset.setResourceId(Integer.parseInt(resourceId));
        }
        return navigationItemAsset;
    }
}

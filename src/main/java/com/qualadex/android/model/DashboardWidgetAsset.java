/*
 * Holds a dashboard widget's name, resource id and start config, all fixed at construction. It is
 * Serializable, with a Serializable config, so it can go into a Bundle with putSerializable. The
 * Asset parent is not Serializable, which Java deserialization accepts because Asset holds no
 * fields and has a no-argument constructor.
 */
package com.qualadex.android.model;

import java.io.Serializable;

/**
 * A widget on the dashboard.
 */
public class DashboardWidgetAsset extends Asset implements Serializable {

    private final String name;
    private final int resourceId;
    private final WidgetStartConfig widgetStartConfig;

    public DashboardWidgetAsset(String name, int resourceId, WidgetStartConfig widgetStartConfig) {
        this.name = name;
        this.resourceId = resourceId;
        this.widgetStartConfig = widgetStartConfig;
    }

    public String getName() {
        return name;
    }

    public int getResourceId() {
        return resourceId;
    }

    public WidgetStartConfig getWidgetStartConfig() {
        return widgetStartConfig;
    }
}

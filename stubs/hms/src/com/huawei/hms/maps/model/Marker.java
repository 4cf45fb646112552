package com.huawei.hms.maps.model;

/**
 * Stand-in for Huawei's map kit (not served by any registry): a marker placed on a HuaweiMap,
 * keeping its position, title, snippet and tag. remove() takes it off the map's marker list.
 */
public final class Marker {
    private final Runnable onRemove;
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;

    /** Made by HuaweiMap.addMarker; onRemove drops it from that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        if (onRemove != null) {
            onRemove.run();
        }
    }
}

package app.gallery.geo;

import app.media.event.SourceEvent;

/**
 * A map area picked in the browser (the bounds of a place's pictures), handed to the feed.
 */
public class GeoBounds extends SourceEvent {
    public final double minLatitude;
    public final double maxLatitude;
    public final double minLongitude;
    public final double maxLongitude;

    public GeoBounds(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.maxLatitude = maxLatitude;
        this.minLongitude = minLongitude;
        this.maxLongitude = maxLongitude;
    }
}

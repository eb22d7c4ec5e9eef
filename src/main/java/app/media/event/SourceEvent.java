package app.media.event;

/**
 * Something that happened to the feed's source (an album chosen, a map area picked). The feed
 * only needs to know that it happened.
 */
public class SourceEvent {
}

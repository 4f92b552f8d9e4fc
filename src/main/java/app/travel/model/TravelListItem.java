package app.travel.model;

/**
 * Marker type for list rows. The adapter tells categories from asides with instanceof AsideCategory.
 */
public interface TravelListItem {
}

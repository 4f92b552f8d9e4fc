package app.marker

/**
 * Empty marker interface with a type parameter [Q].
 */
interface TypedMarker<Q>

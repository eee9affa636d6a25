package DordeNor;

/**
 * A target that orders itself against other targets, so that the constraints on one target come together.
 */
interface ComparableTarget extends Target {
}

package wafy.sounds.soundsaround

/**
 * Match the literal keys used by RowingBoat's arguments bundle.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

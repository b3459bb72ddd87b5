package wafy.sounds.soundsaround

/**
 * Argument bundle keys written by newInstance and read in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

package wafy.sounds.soundsaround

/**
 * Same keys as the literals read in onCreate and written by newInstance.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

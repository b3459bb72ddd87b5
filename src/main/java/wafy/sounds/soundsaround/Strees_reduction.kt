package wafy.sounds.soundsaround

/**
 * Argument keys, the same strings StreesReduction reads and writes.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

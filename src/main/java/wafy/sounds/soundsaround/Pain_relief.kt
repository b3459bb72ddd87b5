package wafy.sounds.soundsaround

/**
 * These match the literal argument keys that PainRelief writes and reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

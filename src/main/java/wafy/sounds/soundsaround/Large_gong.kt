package wafy.sounds.soundsaround

/**
 * Bundle keys matching the literal strings newInstance and onCreate use.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

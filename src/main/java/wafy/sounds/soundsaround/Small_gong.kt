package wafy.sounds.soundsaround

/**
 * File-private, so these do not clash with the same names in SmallGong.kt.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

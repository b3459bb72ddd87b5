package wafy.sounds.soundsaround

/**
 * These are file-private, so they do not clash with identically named constants.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

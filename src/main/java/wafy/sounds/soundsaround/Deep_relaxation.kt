package wafy.sounds.soundsaround

/**
 * These are file-private and use the same argument keys as DeepSleep.newInstance.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

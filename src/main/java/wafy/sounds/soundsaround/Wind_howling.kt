package wafy.sounds.soundsaround

/**
 * Private to this file, so other files reuse these names freely.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

package wafy.sounds.soundsaround

/**
 * Bundle keys under which newInstance stores the two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

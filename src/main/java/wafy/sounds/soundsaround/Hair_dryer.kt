package wafy.sounds.soundsaround

// Argument keys used by HairDryer.newInstance
private const val ARG_PARAM1 = "param1"
/**
 * Must match the key onCreate reads for param2.
 */
private const val ARG_PARAM2 = "param2"

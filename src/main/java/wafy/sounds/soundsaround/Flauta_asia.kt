package wafy.sounds.soundsaround

/**
 * These keys match the literal keys that FlautaAsia.onCreate reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

package wafy.sounds.soundsaround

// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * These keys are private to this file, so repeating the names elsewhere does not clash.
 */
private const val ARG_PARAM2 = "param2"

package wafy.sounds.soundsaround

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Bundle keys for the two fragment arguments.
 */
private const val ARG_PARAM2 = "param2"

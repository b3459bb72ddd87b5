package wafy.sounds.soundsaround

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Private to this file, so other files reuse these names freely.
 */
private const val ARG_PARAM2 = "param2"

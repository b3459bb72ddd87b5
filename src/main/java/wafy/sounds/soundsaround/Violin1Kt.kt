@file:JvmName("Violin1Kt")

package wafy.sounds.soundsaround

// the fragment initialization parameters
internal const val ARG_PARAM1 = "param1"
/**
 * These keys are shared by newInstance and onCreate, so both must use the same strings.
 */
internal const val ARG_PARAM2 = "param2"

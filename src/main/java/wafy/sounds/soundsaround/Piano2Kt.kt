@file:JvmName("Piano2Kt")

package wafy.sounds.soundsaround

/**
 * Same keys as the literals used in newInstance and onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

@file:JvmName("GrayKt")

package wafy.sounds.soundsaround

/**
 * Bundle keys shared by newInstance and onCreate; both must use the same names.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

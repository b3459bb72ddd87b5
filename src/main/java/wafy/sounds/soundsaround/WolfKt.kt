@file:JvmName("WolfKt")

package wafy.sounds.soundsaround

/**
 * Keys shared by newInstance and onCreate. Both must use the same strings.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

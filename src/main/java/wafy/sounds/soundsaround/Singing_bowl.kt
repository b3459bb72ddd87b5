package wafy.sounds.soundsaround

/**
 * Bundle keys; they match the literals newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [SingingBowl.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [SingingBowl.newInstance] factory method to
 * create an instance of this fragment.
 */

/*
 * A fragment for one looping rain sound: tapping its button starts or stops a LoopMediaPlayer, and
 * its seek bar sets the volume on a 0 to 1 scale. The state lives in fields that outlive the view:
 * playing, initVol, sound, fragmentCreated and isFromTab. The host also drives the sound directly
 * through playFromFav, pause, play, stop and modifyVolumen, sometimes before any view exists. The
 * listener tracks the shared list of sounds, the count limit, the global pause, the controls and
 * the notification. initMe must run before any tap or startSound, because those paths dereference
 * listener with !!.
 */
package wafy.sounds.soundsaround

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment

// Moderate Rain Fragment


class RainModerate : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    val name : String = "RainModerate"
    val icon_playing = R.drawable.rain_moderate_on
    val icon_not_playing = R.drawable.rain_moderate_off
    val file_sound = R.raw.rain_moderate
    val this_layout = R.layout.addons_rain_moderate
    val this_color_page = R.color.colorRain
    /**
     * Kept between 0 and 1 and mapped to seek bar progress by multiplying by 100, so 0.5 shows as
     * 50.
     */
    var initVol : Float = 0.5f // Default Volumen for all sounds
    var sound : LoopMediaPlayer? = null

    val numMaxOfSounds = 9

    var playing = false
    var fragmentCreated = false
    /**
     * Set only by stop() so that the next stopSound keeps this sound's entry in the host list;
     * stopSound then clears it again.
     */
    var isFromTab = false // is destroyed? goto list in false or not in true??

    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar

    /**
     * Throws a RuntimeException when the context does not implement OnFragmentInteractionListener,
     * so a bad host fails here instead of at the first tap.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context as OnFragmentInteractionListener
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // stop() and modifyVolumen read this flag to know whether the lateinit button and seekBar
        // have been assigned.
        fragmentCreated = true
        // Inflate the layout for this fragment
        val ret = inflater.inflate(this_layout, container, false)
        button = ret.findViewById(R.id.addonButton)
        seekBar = ret.findViewById(R.id.addonVolumen)

        // The icon, background and seek bar visibility are rebuilt from playing, so a sound
        // started before the view existed, for example through playFromFav, shows as on.
        if (playing == false) { // is not playing
            ret.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            ret.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            ret.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            ret.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            ret.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            ret.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        ret.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (playing == false) {
                    // check how many sounds are playing now
                    if (listener!!.numOfSounds() > numMaxOfSounds) { // Max number of sounds is 9
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })
        ret.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // The progress is set after the view is laid out. Because this change reports fromUser as
        // false, the listener below does not re-apply the volume.
        ret.post(Runnable { // A partir de mas cargado le añado el volumen
            ret.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
        })

        ret.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so progress 73 becomes 0.73 for both
                // channels and is kept in initVol. Programmatic progress updates are ignored here.
                if (fromUser) { // al pressionar
                    val volu = progress.toFloat() / 100f
                    sound?.setVolume(volu, volu)
                    initVol = volu
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })

        // Tints the button while it is pressed and clears the tint on up or cancel. Returning
        // false lets the click listener still receive the tap.
        ret.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.getBackground().clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.getBackground().clearColorFilter()
                        view.invalidate()
                    }
                }
                return false
            }
        })

        return ret
    }

    fun startSound() {
        // A new player is created on every start using the current initVol.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // When the host is globally paused, the new sound starts and is paused at once, so it
        // joins the paused state.
        if (listener!!.checkPause()) {
            sound?.pause()
        }

        playing = true

        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = (View.VISIBLE)
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * The player is stopped, reset and released in that order. The view updates use safe calls, so
     * this also works when no view is attached.
     */
    fun stopSound () {
        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false

        this.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = (View.INVISIBLE)
        this.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        this.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // A stop that comes through stop() skips the list removal, and the flag is cleared so that
        // the next stop from a tap removes the entry.
        if (!isFromTab)
            listener?.removefromList(name)
        else
            isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    interface OnFragmentInteractionListener {
        fun numOfSounds() : Int
        fun showToastNumMax()
        fun addtoList(element : String)
        fun removefromList(element : String)
        fun checkPause() : Boolean
        fun showNotification()
        fun hideNotification()
        fun showControl()
        fun hideControl()
    }

    companion object {
        // TODO: Rename parameter arguments, choose names that match
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"


        /**
         * The two strings are stored in the arguments bundle and read back in onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): RainModerate {
            val fragment = RainModerate()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Does nothing when no player has been created, and it leaves playing unchanged.
     */
    fun pause() {
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    /**
     * Before any view was created, only the player is torn down, with no view updates, list change
     * or listener calls. Otherwise stopSound runs with the list entry kept.
     */
    fun stop() {
        if (!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            // marcar que viene de la pestaña para que stopSound() no lo quite de la lista
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Unlike startSound, this skips checkPause and all view updates, and it uses the given
     * context, so it can run before onCreateView.
     */
    fun playFromFav(ctx:Context, vol : Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * This needs the view to have been created, because seekBar is lateinit and is assigned only
     * in onCreateView.
     */
    fun playFromFavInView(vol : Float) {
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * The seek bar is touched only when fragmentCreated is true, because seekBar is unassigned
     * before onCreateView runs.
     */
    fun modifyVolumen(newVol : Float) {
        initVol = newVol
        sound?.setVolume(initVol,initVol)
        if (fragmentCreated)
            seekBar.progress = (initVol*100).toInt()
    }
}

/*
 * A fragment that shows a toggle button and volume slider for one looping violin sound played
 * through LoopMediaPlayer. onCreateView draws the button from the playing flag, and its click
 * handler starts or stops the sound. The slider writes its value to the player and to initVol,
 * which stores volume between 0 and 1. The host must be attached through initMe before any tap or
 * startSound call, because those paths call the listener with !!. Other code can also drive
 * playback without a view through stop, playFromFav, pause, play and modifyVolumen, and
 * fragmentCreated decides whether those calls also touch the views.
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

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Violin1 : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set by stop() so that the following stopSound skips removefromList once; stopSound clears it
     * again at its end.
     */
    var isFromTab: Boolean = false

    val name: String = "Violin1"
    val icon_playing = R.drawable.violin_on
    val icon_not_playing = R.drawable.violin_off
    val file_sound = R.raw.violin1
    val this_layout = R.layout.addons_violin1
    val this_color_page = R.color.colorMusic

    var playing: Boolean = false
    /**
     * Set on the first onCreateView and never cleared here; stop and modifyVolumen read it to
     * decide whether views and the lateinit seekBar exist.
     */
    var fragmentCreated: Boolean = false
    /**
     * Volume from 0 to 1, shown on the slider scaled by 100, so 0.5 becomes progress 50.
     */
    var initVol: Float = 0.5f
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var sound: LoopMediaPlayer? = null
    /**
     * A start is refused only when the host reports more than this many sounds: with 9 active the
     * tap still starts a tenth, and with 10 it shows the toast.
     */
    val numMaxOfSounds: Int = 9



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton) as LinearLayout
        seekBar = view.findViewById(R.id.addonVolumen) as SeekBar

       // The views are rebuilt from playing, which lives in the fragment instance, so a newly
       // inflated view shows the state the sound is already in.
       if (!playing) {

            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

       } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (!playing) {
                    // mirar numero de elementos en la lista
                    if (listener!!.numOfSounds() > numMaxOfSounds) {
                        (listener)?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posted so the progress is applied after the view is laid out; initVol 0.5 gives progress
        // 50.
        view.post {view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()}

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change volume, so progress set in code by modifyVolumen
                // or playFromFavInView is not sent back to the player.
                if(fromUser) {
                    // Progress 75 becomes 0.75, applied to both channels and kept in initVol for
                    // the next start.
                    val volume = progress / 100.00f
                    sound?.setVolume(volume, volume)
                    initVol = volume

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Tints the button background with the page color while it is pressed and clears the tint
        // on release or cancel.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                val action = event.action
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                }
                // Returns false so the event is not consumed and the click listener above still
                // fires.
                return false
            }
        })


        return view
    }

    /**
     * Must run before any tap or startSound, since those dereference listener with !!; a context
     * that does not implement the interface throws.
     */
    fun initMe(context: Context) {
        if(context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Creates a new player at initVol on each call. If the host reports a global pause, the sound
     * is paused at once but still counts as playing. The views are updated only if they exist, and
     * the host is told to add this name to its list.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if (listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player, then puts the views back into the off state and hides
     * the host control and notification.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // A stop that came through stop() leaves the host list untouched; clearing the flag
        // afterwards makes the next button stop remove the name again.
        if (!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause() {
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    /**
     * Without a created view, only the player is released and playing is cleared, with no host
     * callbacks. Otherwise it goes through stopSound with isFromTab set, so the host list entry is
     * kept.
     */
    fun stop() {
        if (!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            // AQUI STOP DESDE TAB
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts playback at the given volume with no view updates, no pause check and no count limit,
     * then registers the name with the host.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)
    }

    /**
     * Relies on onCreateView having run, because it writes to the lateinit seekBar after
     * startSound.
     */
    fun playFromFavInView(vol: Float) {
        // AQUI PLAYFROMFAV DESDE VISTA
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * Updates the stored and live volume; the slider is moved only once a view has been created,
     * since seekBar is lateinit.
     */
    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated) {
            seekBar.progress = (newVol*100).toInt()
        }
    }

    /**
     * Callbacks the host activity provides; numOfSounds and checkPause are read when sounds start,
     * and the others are called when playback starts or stops.
     */
    interface OnFragmentInteractionListener {
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun showControl()
        fun hideControl()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Violin1.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Violin1().apply {
                // Stores both strings in the arguments bundle, which onCreate reads back into
                // param1 and param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }



}

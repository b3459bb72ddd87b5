/*
 * A Fragment that toggles one looping ambient sound: its button starts or stops a LoopMediaPlayer,
 * and a seek bar, visible only while playing, sets the volume. The host must implement
 * OnFragmentInteractionListener and be handed to initMe before any click, since several calls use
 * listener!!. The fields playing, initVol and sound are shared by the view callbacks and the
 * public methods the host calls, some of which work before any view exists. fragmentCreated tells
 * those methods whether seekBar can be touched.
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

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Waves : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    val name = "Waves"

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    val icon_playing = R.drawable.waves_on
    val icon_not_playing = R.drawable.waves_off
    val file_sound = R.raw.waves
    val this_layout = R.layout.addons_waves
    val this_color_page = R.color.colorBeach
    /**
     * Volume in 0..1, reused each time a player is created and shown on the seek bar as value*100,
     * so 0.5 shows as 50.
     */
    var initVol : Float = 0.5f

    var sound : LoopMediaPlayer? = null
    var playing = false
    /**
     * Set by stop() just before stopSound so the name stays in the listener's list; stopSound
     * reads it and then clears it.
     */
    var isFromTab = false
    /**
     * Becomes true once onCreateView runs; stop picks its path by it and modifyVolumen checks it
     * before touching seekBar.
     */
    var fragmentCreated = false

    /**
     * A start is refused only when numOfSounds() is above this, so with 9 sounds a tenth can still
     * start, while with 10 a click only shows the toast.
     */
    val numMaxOfSounds = 9

    /**
     * Throws if the context is not a listener, so a host that doesn't implement the interface
     * fails here rather than on a later click.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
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
        fragmentCreated = true

        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Builds the UI from playing, which can already be true when playFromFav started the sound
        // before this view existed.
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
            override fun onClick(view: View?) {
                if (!playing) {
                    if (listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Posted so it runs after the view is laid out; initVol 0.5 puts the thumb at 50.
        view.post(object: Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the player, so setProgress calls from
                // modifyVolumen or playFromFavInView don't feed back into it.
                if (fromUser == true) {
                    // Progress 75 gives 0.75, applied to both channels and kept in initVol for the
                    // next player.
                    val vol = (progress.toFloat() / 100.toFloat())
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }
        })

        // Tint the button with the page colour while it is pressed
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(button: View?, event: MotionEvent?): Boolean {
                when (event?.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        button?.background?.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        button?.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        button?.background?.clearColorFilter()
                        button?.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL ->  {
                        button?.background?.clearColorFilter()
                        button?.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }
        })
        return view
    }


    /**
     * Creates a new player at initVol each time; if the host reports a global pause, it is started
     * and paused at once so it joins the paused set. Then it updates the view, if any, and
     * registers the name with the listener.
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
     * Tears the player down and resets the view; the name is removed from the listener's list
     * unless stop() flagged the call via isFromTab.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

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

    // Without a created view the player is released directly; otherwise the UI is reset too,
    // while the sound stays in the listener's list
    fun stop() {
        if (fragmentCreated) {
            isFromTab = true
            stopSound()
        } else {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
    }

    /**
     * Uses the given context and leaves the view untouched, so it works before onCreateView;
     * unlike startSound it doesn't check checkPause.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol

        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()


        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }
    /**
     * Goes through startSound so the view updates, then moves the seek bar, which must already be
     * inflated since seekBar is lateinit.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol

        startSound()

        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * Sets the volume from outside; the seek bar is synced only once the view exists, and that
     * change doesn't reach onProgressChanged's player path because fromUser is false.
     */
    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(initVol, initVol)

        if (fragmentCreated) {
            seekBar.progress = (initVol * 100).toInt()
        }
    }




    /**
     * Host callbacks; addtoList and removefromList are keyed by name, and numOfSounds feeds the
     * limit check in the click handler.
     */
    interface OnFragmentInteractionListener {


        fun hideControl()
        fun showControl()
        fun hideNotification()
        fun showNotification()
        fun checkPause(): Boolean
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds(): Int
        fun showToastNumMax()
    }

    companion object {
        /**
         * Packs the two strings into arguments so they survive recreation and are read back in
         * onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Waves().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

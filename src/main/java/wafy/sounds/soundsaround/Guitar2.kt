/*
 * A Fragment that switches one looping guitar sound on and off and sets its volume through a
 * button and a seek bar. The host, bound through initMe, hears of every start and stop through the
 * listener interface, so it can keep a list of active sounds, show controls and a notification,
 * and cap how many sounds run. The state is held in playing, initVol and sound. stop, playFromFav
 * and modifyVolumen are written to work before onCreateView, and fragmentCreated tells whether
 * view widgets may be touched. initMe must run before the button is clicked, because the click
 * handler dereferences listener with !!.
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

private const val ARG_PARAM1: String = "param1"
private const val ARG_PARAM2: String = "param2"

class Guitar2 : Fragment() {

    private var listener: Guitar2.OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    var playing = false
    var fragmentCreated = false
    var isFromTab = false
    var sound: LoopMediaPlayer? = null
    val name = "Guitar2"
    val icon_playing = R.drawable.guitar_on
    val icon_not_playing = R.drawable.guitar_off
    val file_sound = R.raw.guitar2
    val this_layout = R.layout.addons_guitar2
    val this_color_page = R.color.colorMusic
    /**
     * Volume as a fraction that the seek bar shows times 100, so the default 0.5 appears as
     * progress 50.
     */
    var initVol = 0.5f
    /**
     * The click handler refuses to start only when more than this many sounds run: with 9 running
     * a new one starts, and with 10 the toast is shown.
     */
    val numMaxOfSounds = 9

    /**
     * Binds the host as listener and throws a RuntimeException if the context does not implement
     * OnFragmentInteractionListener.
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
        // Set before the widgets exist so that stop and modifyVolumen update the UI instead of
        // only the player.
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Builds the UI from playing, so a recreated view matches a sound that kept running
        // without a view.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if (!playing) {
                if (listener!!.numOfSounds() > numMaxOfSounds) {
                    listener?.showToastNumMax()
                } else {
                    startSound()
                }
            } else
                stopSound()
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Posted so the progress is applied after the view is attached; initVol 0.5 becomes
        // progress 50.
        view.run {
            post {
                val progress = (initVol * 100).toInt()
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = progress
            }
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so the progress set in code by the post
                // above, modifyVolumen and playFromFavInView does not feed back into the player.
                if (fromUser) {
                    val vol = progress / 100.0f
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Tints the background while pressed and clears it on release or cancel; returning false
        // leaves the event unconsumed so the click listener still fires.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                    v.invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    v.background.clearColorFilter()
                    v.invalidate()
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.background.clearColorFilter()
                    v.invalidate()
                }
            }
            return@setOnTouchListener false
        }
        return view
    }

    /**
     * Creates a fresh player at initVol on every start. If the host reports a global pause, the
     * player is paused at once so it matches the others, and the name is then registered with the
     * host.
     */
    fun startSound() {
        this.sound = LoopMediaPlayer.create(this@Guitar2.context, file_sound, initVol)
        sound?.start()
        if (listener!!.checkPause()) sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Releases the player and restores the idle look. isFromTab is cleared afterwards so only this
     * one call skips removefromList.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When stopped from the tab, the caller handles the list removal itself
        if (!isFromTab) listener?.removefromList(name)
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
     * Without a view, only the player and the flag are torn down and the listener is not notified.
     * With a view, isFromTab is set so the full stop leaves the list removal to the caller.
     */
    fun stop() {
        if (!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound()
        }
    }


    /**
     * Starts playback without touching any widget and without consulting checkPause, so it works
     * when no view has been created.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        this.sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs seekBar initialised by onCreateView. The progress is set after startSound, so a vol of
     * 0.3 shows as 30.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * Changes the stored and live volume. The seek bar is touched only once onCreateView has run,
     * since seekBar is lateinit.
     */
    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated) seekBar.progress = (newVol * 100).toInt()
    }

    /**
     * Callbacks the host must implement; numOfSounds and checkPause feed the start decision and
     * the initial pause state.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds(): Int
        fun checkPause(): Boolean
        fun showToastNumMax()
    }

    companion object {

        /**
         * Stores both strings in the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Guitar2().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

/*
 * Plays one looping ambient sound on demand, with an on/off button and a volume slider, and tells
 * a host that implements OnFragmentInteractionListener about every start and stop. initMe must be
 * called with that host before the button is clicked, since onClick and startSound dereference
 * listener with !!. The player lives in sound: startSound or playFromFav create it, and stopSound
 * or stop release it. The playing and initVol fields outlive the view, so onCreateView can redraw
 * the button and slider to match. The host can also drive the sound directly through pause, play,
 * stop, modifyVolumen and the playFromFav methods.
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

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WindStrong : Fragment() {

    /**
     * Set to true in onCreateView and never reset here; stop and modifyVolumen read it to decide
     * whether the view and the lateinit seekBar exist.
     */
    var fragmentCreated = false

    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar
    val name:String = "WindStrong"

    val icon_playing = R.drawable.wind_strong_on
    val icon_not_playing = R.drawable.wind_strong_off
    val file_sound =  R.raw.wind_strong
    val this_layout = R.layout.addons_wind_strong
    val this_color_page = R.color.colorWind
    /**
     * Volume in the range 0 to 1, shown on the slider as 0 to 100, so 0.5f becomes progress 50; it
     * is kept after the player is released so the next start reuses it.
     */
    var initVol = 0.5f
    var sound : LoopMediaPlayer? = null

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var playing = false
    /**
     * The click starts a sound only while the host's count is at most 9; a count of 10 or more
     * shows the limit toast instead.
     */
    val numMaxOfSounds = 9

    var isFromTab :Boolean = false
    /**
     * Stores the context as the host callback and throws RuntimeException if it does not implement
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

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        fragmentCreated = true
        val view: View = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // The first look follows playing, so a view rebuilt while the sound runs shows the visible
        // slider, the playing icon and the filled border.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen)
                .visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen)
                .visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!playing) {
                        if (listener!!.numOfSounds() > numMaxOfSounds) listener?.showToastNumMax()
                        else startSound()
                    } else stopSound()
                }
            })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // The starting progress is set in a posted Runnable, so it runs after this method has
        // returned the view.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged( seekBar: SeekBar?, progress: Int, fromUser: Boolean ) {
                // Only drags by the user change the player's volume, so setting progress in code
                // does not call setVolume again; progress 30 gives vol 0.3f.
                if (fromUser) {
                    val vol = progress.toFloat() /100
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Tint the button with the page colour while it is pressed
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object :
            View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(
                            resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP
                        )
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
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false
            }
        })


        return view
    }

    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // If the host reports a paused state, the new sound is paused straight after starting so
        // it matches the other sounds.
        if(listener!!.checkPause()) sound?.pause()
        playing = true
        // The view lookups are null-safe because this can run when no view exists.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // A stop that came through stop() sets isFromTab and skips the removal from the host's
        // list; clearing the flag next makes later stops from the button remove the name again.
        if(!isFromTab ) listener?.removefromList(name)
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause(){ sound?.pause() }

    fun play(){ sound?.start() }

    // Without a view only the player is released; otherwise the UI is reset too
    fun stop(){
        if (!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound() }
    }

    /**
     * Starts playback with a given context and volume without touching any view, and without the
     * pause check or the sound limit that the button applies.
     */
    fun playFromFav(ctx : Context, vol : Float){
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
     * Needs a created view, because seekBar is lateinit; the slider is set by hand since
     * startSound does not change its progress.
     */
    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * The slider is updated only after onCreateView has run, which keeps the lateinit seekBar from
     * being read before it is assigned.
     */
    fun modifyVolumen(newVol : Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated) seekBar.progress = (initVol * 100).toInt()
    }

    /**
     * Callbacks the hosting context must provide, covering the playback controls, the
     * notification, the sound count and limit, the pause state and the list of active sound names.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun addtoList(element:String)
        fun removefromList(element:String)
    }

    companion object {
        /**
         * Puts both strings into the arguments Bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WindStrong().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

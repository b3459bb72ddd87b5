/*
 * Toggles one looping sound on and off, and shows an icon, border and volume slider that reflect
 * whether it is playing. Playback runs through a LoopMediaPlayer created at the stored volume
 * initVol. Whenever the sound starts or stops, the host registered through initMe is told to
 * update its control, notification and list of active sounds. initVol is shared state: the slider,
 * modifyVolumen and both play-from-favourite methods write it, and each new player and view reads
 * it. initMe must run before the button is clicked or startSound is called, since both dereference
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

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Dolphin : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: Dolphin.OnFragmentInteractionListener? = null


    /**
     * Registers the host as listener and throws a RuntimeException if the context does not
     * implement OnFragmentInteractionListener.
     */
    fun initMe(context: Context)
    {

        if (context is Dolphin.OnFragmentInteractionListener) {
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


    /**
     * Starts playback without touching any view, so it works before onCreateView has run. Unlike
     * startSound, it does not consult checkPause.
     */
    fun playFromFav(ctx:Context,volumen:Float)
    {
        initVol=volumen
        sound = LoopMediaPlayer.create(ctx, file_sound,initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Plays through startSound and then moves the slider, so volumen 0.35f gives progress 35.
     * seekBar is lateinit, so this throws if onCreateView has not run yet.
     */
    fun playFromFavInView(volumen:Float)
    {
        Log.d("VOOOOOOOOOLINVIEW",volumen.toString())
        initVol=volumen
        startSound()
        seekBar?.progress = (volumen*100).toInt()

    }

    /**
     * Set by stop() so that the next stopSound leaves the host's list untouched. stopSound resets
     * it to false after every call.
     */
    var isFromTab = false
    var playing = false
    var sound: LoopMediaPlayer? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    val name = "Dolphin"
    val icon_playing=R.drawable.dolphin_on
    val icon_not_playing = R.drawable.dolphin_off
    val file_sound = R.raw.dolphin
    val this_layout= R.layout.addons_dolphin
    val this_color_page= R.color.colorBeach

    var initVol:Float = 0.5f


    /**
     * Becomes true on the first onCreateView and is never cleared. stop and modifyVolumen use it
     * to decide whether the views and seekBar may be touched.
     */
    var fragmentCreated = false

    /**
     * A click starts the sound only while numOfSounds() is at most this value. With 9 sounds
     * reported, another still starts (9 <= 9); with 10 reported, the toast is shown instead.
     */
    val numMaxOfSounds = 9

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val rootView = inflater.inflate(this_layout, container, false)
        button  = rootView.findViewById(R.id.addonButton)
        seekBar  = rootView.findViewById(R.id.addonVolumen) as SeekBar


        // A view recreated while the sound is still on gets the playing look back from the playing
        // flag.
        if(!playing)
        {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else
        {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener()
        {
            if(!playing) {

                var num = listener!!.numOfSounds()
                if(num<=numMaxOfSounds)
                {
                    startSound()
                }
                else {
                    listener?.showToastNumMax()
                }
            }
            else
            {
                stopSound()
            }
        }

        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posting defers the assignment until after layout. Progress is initVol*100, so 0.5f gives
        // 50.
        rootView.post {
            rootView.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt() }
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so progress set in code by post,
                // modifyVolumen or playFromFavInView does not feed back here. Progress p becomes
                // volume p/100 on both channels and is stored in initVol.
                if (fromUser) {
                    var volume = (progress / 100f)
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {

            }

            override fun onStopTrackingTouch(seek: SeekBar?) {
            }

        })

        // Tint the button with the page colour while it is pressed
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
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
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false
            }
        })
        return rootView
    }
    /**
     * Creates a new player on every call at initVol. If the host reports a global pause, the
     * player is started and paused at once. The views are updated only if they exist.
     */
    fun startSound()
    {
        sound = LoopMediaPlayer.create(context, file_sound,initVol)
        sound?.start()
        if(listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * Stops, resets and releases the current player, then restores the idle look through null-safe
     * view lookups and tells the host to hide its control and notification.
     */
    fun stopSound()
    {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause()
    {
        sound?.pause()
    }
    fun play()
    {
        sound?.start()
    }

    /**
     * If the view was ever created, this goes through stopSound with isFromTab set, so the name
     * stays in the host's list. Otherwise it only releases the player and clears playing, without
     * notifying the host.
     */
    fun stop()
    {
        if(fragmentCreated)
        {
            isFromTab = true
            stopSound()
        }
        else {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
    }



    /**
     * Stores the volume for later players, applies it to the current one and mirrors it on the
     * slider, so 0.8f gives progress 80.
     */
    fun modifyVolumen(newVol:Float)
    {

        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated) {
            seekBar.progress = (newVol*100).toInt()
        }

    }

    interface OnFragmentInteractionListener {
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun numOfSounds():Int
        fun checkPause():Boolean
        fun showControl()
        fun showNotification()
        fun hideControl()
        fun hideNotification()
        fun showToastNumMax()
    }

    /**
     * newInstance stores both strings in the arguments Bundle under the ARG_PARAM keys, and
     * onCreate reads them back into param1 and param2.
     */
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Dolphin().apply {
                    arguments = Bundle().apply {
                        putString(wafy.sounds.soundsaround.ARG_PARAM1, param1)
                        putString(wafy.sounds.soundsaround.ARG_PARAM2, param2)
                    }
                }
    }
}

/*
 * A fragment that toggles one looping sound from a raw resource and mirrors its state in a button,
 * an icon and a volume slider. The host must be passed to initMe before any click, because the
 * click handler and startSound dereference the listener with !!. startSound and stopSound change
 * both the player and the view, then tell the host to show or hide its controls and add or remove
 * this fragment's name from its list. playFromFav and stop can run before any view exists, and
 * fragmentCreated tells them whether the view and seekBar are available. initVol carries the
 * volume across these calls so a recreated slider starts at the last value.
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

class WindchimeCeramic : Fragment() {
    /**
     * Decides which look onCreateView draws and whether a click starts or stops the sound.
     */
    var playing: Boolean = false
    val name: String = "WindchimeCeramic"
    val icon_playing : Int = R.drawable.windchime_on
    val icon_not_playing : Int = R.drawable.windchime_off
    val file_sound: Int = R.raw.windchime_ceramic
    val this_layout: Int = R.layout.addons_windchime_ceramic
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    val this_color_page  = R.color.colorWind

    var sound: LoopMediaPlayer? = null
    var initVol: Float = 0.5f
    /**
     * Set on the first onCreateView and never cleared here, so after that modifyVolumen and stop
     * assume seekBar and the view exist.
     */
    var fragmentCreated = false
    /**
     * Set by stop so the next stopSound skips removefromList once, then cleared again.
     */
    var isFromTab = false

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    /**
     * A click starts the sound only while the host reports at most 9 sounds, so with 9 playing it
     * becomes the 10th, and with 10 the toast is shown instead.
     */
    val numMaxOfSounds = 9

    /**
     * Throws unless the context implements the interface, and nothing in this class calls it, so
     * the host has to.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view : View = inflater.inflate(this_layout, container, false)

        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)

        // The view may be rebuilt while the sound keeps playing, so its look is restored from
        // playing rather than from layout defaults.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility  =  SeekBar.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility  =  SeekBar.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(!playing){
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                        listener?.showToastNumMax()
                    } else
                        startSound()
                } else
                    stopSound()
            }
        })//click

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Setting progress is queued on the view, so it runs after this method returns. With
        // initVol 0.5 the slider shows 50.
        view.post {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
        }

        view.findViewById<SeekBar>(R.id.addonVolumen)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                        // Only user drags change the volume, so progress set in code here or in
                        // modifyVolumen does not loop back into the player.
                        if (fromUser){
                            // Progress is divided by 100, so 37 gives a volume of 0.37.
                            var currentVol: Float = progress/100f
                            sound?.setVolume(currentVol, currentVol)
                            initVol = currentVol
                        }
                    }
                    override fun onStartTrackingTouch(seek: SeekBar) {}
                    override fun onStopTrackingTouch(seek: SeekBar) {}
                })

        // Tints the button with the page colour while pressed. It returns false, so the click
        // listener still fires.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.background.setColorFilter(
                            resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP
                    )
                    v.invalidate()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.background.clearColorFilter()
                    v.invalidate()
                }
            }
            false
        }

        return view
    }


    fun startSound(){
        // Each start builds a new player at the current initVol.
        sound =  LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // If the host is globally paused, the player starts and then pauses at once, so it joins
        // the paused state.
        if(listener!!.checkPause())
            sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility  =  SeekBar.VISIBLE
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

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility  =  SeekBar.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if(!isFromTab)
            listener?.removefromList(name)
        isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * If no view was ever created, it only tears down the player and leaves the host's list
     * untouched. Otherwise it runs stopSound with isFromTab set, so the host keeps the name in its
     * list.
     */
    fun stop(){
        if(!fragmentCreated) {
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
     * Starts without checking the sound limit or the host's pause and without touching the view.
     * The caller supplies the context because the fragment may not be attached.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound =  LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * seekBar is lateinit, so this needs onCreateView to have run first.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * The player volume changes even without a view. The slider is updated only once a view has
     * been created.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated)
            seekBar.progress = (newVol * 100).toInt()
    }


    /**
     * Callbacks through which the fragment asks the host for the sound count and pause state and
     * reports starts and stops.
     */
    interface OnFragmentInteractionListener {
        fun showToastNumMax()
        fun numOfSounds(): Int
        fun checkPause(): Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Stores both values in the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WindchimeCeramic().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

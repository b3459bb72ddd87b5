/*
 * Toggles one looping piano sound. A click on the button either starts a LoopMediaPlayer built
 * from the raw resource or stops and releases it, and a seek bar sets its volume. The host
 * context, attached through initMe, must implement the nested listener interface, and it is told
 * at each start and stop so it can count sounds, show or hide its control and notification, and
 * keep a list of names. The playing flag and initVol outlive the view, and onCreateView redraws
 * from them. Outside calls such as stop, playFromFav and modifyVolumen change the same state,
 * using fragmentCreated to decide whether view fields exist.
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

class Piano3 : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * True from startSound or playFromFav until stopSound or stop; it picks the click branch and
     * how onCreateView draws the button.
     */
    var playing = false
    /**
     * Set only by stop so the next stopSound skips removefromList once; stopSound clears it again.
     */
    var isFromTab = false
    var sound: LoopMediaPlayer? = null
    var fragmentCreated = false
    val name = "Piano3"

    lateinit var button : LinearLayout
    lateinit var seekBar: SeekBar

    val icon_playing = R.drawable.piano_on
    val icon_not_playing = R.drawable.piano_off
    val file_sound= R.raw.piano3
    val this_layout = R.layout.addons_piano3
    val this_color_page = R.color.colorMusic
    /**
     * Volume in the range 0 to 1, shown on the seek bar as progress = initVol*100, so 0.5 gives
     * 50.
     */
    var initVol = 0.5f
    /**
     * A start is refused only when numOfSounds is above this value, so with exactly 9 sounds the
     * click still starts one.
     */
    val numMaxOfSounds = 9

    /**
     * Must run before any click or startSound, because those dereference listener with !!; a
     * context without the interface throws here.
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentCreated = true
        // Each new view reassigns button and seekBar, so playFromFavInView and modifyVolumen touch
        // the current view.
        var currentView= inflater.inflate(this_layout, container, false)
        button = currentView.findViewById(R.id.addonButton)
        seekBar = currentView.findViewById(R.id.addonVolumen)

        // The sound can outlive the view, so the button look is restored from playing rather than
        // assumed off.
        if (!playing){
            currentView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            currentView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            currentView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            currentView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            currentView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            currentView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        currentView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!playing){
                    // A null listener throws here, before the null check on the toast call is
                    // reached.
                    if (listener!!.numOfSounds()> numMaxOfSounds){
                        if (listener != null) listener!!.showToastNumMax()
                    }else{
                        startSound()
                    }
                }else{
                    stopSound()
                }
            }
        })

        currentView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)


        // Posted so the progress is set after the view is attached; the change has fromUser false,
        // so the volume is not reapplied.
        currentView.post(object: Runnable {
            override fun run() {
                currentView.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        currentView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user set the volume; programmatic setProgress calls already
                // set it themselves.
                if (fromUser) {
                    val volumen = progress/100.0f
                    sound?.setVolume(volumen,volumen)
                    initVol = volumen
                }
            }

        })

        // Returning false lets the click listener still fire; the tint is added on press and
        // cleared on release or cancel.
        currentView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:  View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        v!!.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        v!!.background.clearColorFilter();
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v!!.background.clearColorFilter();
                        v.invalidate()
                    }
                }
                return false
            }
        })

        return currentView
    }



    /**
     * Creates the player at initVol and pauses it at once if the host reports a global pause, so a
     * new sound joins in the paused state. View updates use safe calls and are skipped when there
     * is no view.
     */
    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if (listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        if (listener != null) listener!!.showControl()
        if (listener != null) listener!!.showNotification()
        if (listener != null) listener!!.addtoList(name)
    }

    /**
     * The player is stopped, reset and released in that order, then the UI and the host are
     * updated.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if (!isFromTab) if (listener != null) listener!!.removefromList(name)
        isFromTab = false
        if (listener != null) listener!!.hideControl()
        if (listener != null) listener!!.hideNotification()
    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * If no view was ever created, only the player is released and playing cleared, with no host
     * callbacks; otherwise stopSound runs with isFromTab set.
     */
    fun stop(){
        if (!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts without touching any view and without the checkPause step; storing vol in initVol
     * lets a later onCreateView show it.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing =true
        Log.d("STAAAAART","FAAV")
        if (listener != null) listener!!.showControl()
        if (listener != null) listener!!.showNotification()
        if (listener != null) listener!!.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, since seekBar is lateinit. For example, vol 0.3 starts at
     * that volume and sets progress 30.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        // Guards the lateinit seekBar, which is only assigned once a view has been created.
        if(fragmentCreated){
            seekBar.setProgress((newVol*100).toInt())
        }
    }

    interface OnFragmentInteractionListener {
        fun numOfSounds(): Int
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun showToastNumMax()

    }

    /**
     * Puts both strings into arguments, which onCreate reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Piano3().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

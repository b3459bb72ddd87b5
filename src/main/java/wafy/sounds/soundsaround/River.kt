/*
 * Plays one looping ambient sound as a fragment. A toggle button starts or stops a LoopMediaPlayer
 * built from a raw resource, and a seek bar sets its volume. The fields playing, sound and initVol
 * hold the shared state, and the host listener receives the updates. initMe must attach that
 * listener before the button is clicked, because a click with no listener throws. The host can
 * also drive the sound without the view through playFromFav, pause, play, stop and modifyVolumen.
 * Each start or stop reports the name to the host's list and shows or hides its control and
 * notification.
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
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.addons_river.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [River.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class River : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Outlives the view, so onCreateView reads it to choose which icon, background and seek bar
     * visibility to show.
     */
    var playing = false
    var sound: LoopMediaPlayer? = null
    val name = "River"
    //River Info
    val icon_playing= R.drawable.river_on
    val icon_not_playing= R.drawable.river_off
    val file_sound= R.raw.river
    val this_layout = R.layout.addons_river
    val this_color_page = R.color.colorWater

    lateinit var seekBar: SeekBar
    /**
     * Volume in the range 0 to 1, mapped to seek bar progress by multiplying by 100, so 0.5 shows
     * as 50.
     */
    var initVol:Float = 0.5f
    lateinit var button: LinearLayout
    /**
     * Only set true, in onCreateView; stop and modifyVolumen check it before touching the view or
     * the lateinit seekBar.
     */
    var fragmentCreated = false
    /**
     * While true, stopSound leaves the name in the host's list; stopSound resets it to false after
     * each call.
     */
    var isFromTab = false
    val numMaxOfSounds = 9

    /**
     * A context that does not implement the listener interface throws RuntimeException instead of
     * being ignored.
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
        // Inflate the layout for this fragment
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)
        view.addonButton.setOnClickListener {
            if (!playing){
                if (this.listener!= null){
                    // The check uses greater-than, so a count of 9 still starts the sound and a
                    // count of 10 shows the toast.
                    if(this.listener!!.numOfSounds() > numMaxOfSounds){
                        this.listener!!.showToastNumMax()
                    }else{
                        startSound()
                    }
                }else{
                    throw NullPointerException()
                }

            }else{
                stopSound()
            }
        }
        view.addonVolumen.setPadding(2,0,2,0)
        // Deferred until the view is laid out, then seeds the bar from initVol.
        view.post(
            object : Runnable {
                override
                fun run() {
                    view.addonVolumen.progress = (initVol*100).toInt()
                }
            })
        view.addonVolumen.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags apply volume, so programmatic progress changes do not echo back.
                // Progress 75 gives 0.75 on both channels and stores it as initVol.
                if (fromUser) {
                    val playerVolume = progress / 100.0f;
                    sound?.setVolume(playerVolume, playerVolume)
                    initVol = playerVolume
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Tints the background on press and clears it on up or cancel. It returns false so the
        // click listener still fires.
        view.addonButton.setOnTouchListener(object : View.OnTouchListener {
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
                return false
            }
        })
        if (playing){
            view.addonVolumen.visibility = View.VISIBLE
            view.addonIcon.setImageResource(icon_playing)
            view.addonButton.setBackgroundResource(R.drawable.border)
        }else{
            view.addonVolumen.visibility = View.INVISIBLE
            view.addonIcon.setImageResource(icon_not_playing)
            view.addonButton.setBackgroundResource(R.drawable.border_outfill)
        }
        return view
    }

    /**
     * Builds a new player on every call. If the host reports a pause, the sound starts and then
     * pauses at once. A missing listener throws before playing is set.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, this.file_sound,initVol)
        sound?.start()

        if(listener?.checkPause()?:throw NullPointerException()){
            sound?.pause()
        }
        playing = true

        this.view?.addonVolumen?.visibility = View.VISIBLE
        this.view?.addonIcon?.setImageResource(icon_playing)
        this.view?.addonButton?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(this.name)
    }

    /**
     * Stops, resets and releases the player in that order, then restores the idle visuals.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing=false
        this.view?.addonVolumen?.visibility = View.INVISIBLE
        this.view?.addonIcon?.setImageResource(icon_not_playing)
        this.view?.addonButton?.setBackgroundResource(R.drawable.border_outfill)
        if (!isFromTab)
            listener?.removefromList(this.name)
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
     * Without a created view, only the player is torn down and playing cleared; the list, control
     * and notification stay as they are. With a view, isFromTab makes stopSound keep the name
     * listed.
     */
    fun stop(){
        if (!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing=false
        }else{
            isFromTab = true
            stopSound()
        }


    }

    /**
     * Uses the given context and skips both the pause check and the view updates, so it does not
     * need the view.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, this.file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(this.name)
    }

    /**
     * Needs onCreateView to have run, since seekBar is lateinit.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = ( vol * 100 ).toInt()
    }

    /**
     * Updates the bar only when the view exists; for example, 0.3 becomes progress 30.
     */
    fun modifyVolumen(newVol: Float){
        initVol= newVol
        sound?.setVolume(newVol,newVol)
        if (fragmentCreated){
            seekBar.progress = ( newVol * 100 ).toInt()
        }

    }


    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun checkPause(): Boolean
        fun showNotification()
        fun hideNotification()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun showToastNumMax()
        fun numOfSounds(): Int
    }

    companion object {
        /**
         * Stores both strings in the arguments bundle, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                River().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

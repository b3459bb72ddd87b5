/*
 * Runs one looping ambient sound: a toggle button starts or stops a LoopMediaPlayer, and a seek
 * bar sets its volume. The host context, attached through initMe, acts as the listener that counts
 * active sounds, keeps their names in a list, and shows or hides the shared controls and
 * notification. Playback can also be driven without a view (playFromFav, or stop before any view
 * exists), so initVol and playing carry state between those calls and later views. initMe must run
 * before the button is tapped or startSound is called, because both read listener through !!.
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

/**
 * A simple [Fragment] subclass.
 * Use the [RainLight.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class RainLight : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only by initMe; nothing here assigns it when the fragment attaches.
     */
    private var listener: OnFragmentInteractionListener? = null

    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    /**
     * onCreateView reads this to decide whether a new view starts in the playing or the idle look.
     */
    var playing = false

    var sound: LoopMediaPlayer?= null

    /**
     * Becomes true on the first onCreateView and is never reset; stop and modifyVolumen use it to
     * decide whether the view and the lateinit seekBar can be touched.
     */
    var fragmentCreated = false


    // CONFIG
    val name = "RainLight"
    val icon_playing = R.drawable.rain_light_on
    val icon_not_playing = R.drawable.rain_light_off
    val file_sound = R.raw.rain_light
    val this_layout = R.layout.addons_rain_light
    val this_color_page = R.color.colorRain
    /**
     * Kept in 0..1; the seek bar shows it times 100, so 0.5 appears as 50.
     */
    var initVol = 0.5f
    /**
     * A start is refused only when numOfSounds() is greater than this, so with a count of exactly
     * 9 a start still goes through.
     */
    val numMaxOfSounds = 9

    /**
     * Set by stop() so that stopSound leaves this name in the listener's list; stopSound clears it
     * again afterwards.
     */
    var isFromTab = false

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
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)

        // The view can be rebuilt while the sound keeps playing, so the icon, background and seek
        // bar visibility are restored from playing.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing){

                if(listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    startSound()
                }

            }else{
                stopSound()
            }
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posted so the progress is applied after the view is laid out.
        view.post {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object:  SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so progress set from code (post,
                // modifyVolumen, playFromFavInView) does not feed back into the player.
                if(fromUser){
                    // Progress 75 gives 0.75 on both channels, and that value is kept in initVol
                    // for the next start.
                    val vol = progress/100.0f
                    sound?.setVolume(vol,vol)
                    initVol = vol
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // Tints the background with the page colour on press and clears it on release or cancel;
        // returning false lets the click listener still receive the tap.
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

            false
        }

        return view
    }

    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    fun startSound(){

        // A new player is created on every start, using the current initVol.
        sound = LoopMediaPlayer.create(context,file_sound, initVol)
        sound?.start()

        // If the host reports a paused state, the new sound is paused at once so it matches the
        // other sounds.
        if(listener!!.checkPause()){
            sound?.pause()
        }

        playing = true

        // The safe calls make these view updates do nothing when no view exists.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)

    }

    fun stopSound(){
        // The player is stopped, reset and then released.
        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // When the stop comes from stop() (isFromTab true), the name stays in the listener's list.
        if(!isFromTab){
            listener?.removefromList(name)
        }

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

    fun stop(){

        // With no view ever created, only the player is torn down and the listener is not told;
        // otherwise the full stopSound runs with the list entry kept.
        if(!fragmentCreated){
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
     * Starts without a view and without the pause check, using the given context and volume.
     */
    fun playFromFav(ctx: Context, vol: Float){

        initVol = vol
        sound = LoopMediaPlayer.create(ctx,file_sound, vol)
        sound?.start()

        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)

    }


    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        // Needs onCreateView to have run first, since seekBar is lateinit.
        seekBar.progress = (vol*100).toInt()
    }


    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)

        // Guards the lateinit seekBar; without a view, only the player volume and initVol change.
        if(fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }

    }

    /**
     * Implemented by the context passed to initMe.
     */
    interface OnFragmentInteractionListener {

        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds() : Int

        fun showControl()
        fun hideControl()

        fun checkPause(): Boolean

        fun showToastNumMax()

        fun showNotification()
        fun hideNotification()

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment RainLight.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RainLight().apply {
                // Both parameters go into the arguments Bundle and are read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

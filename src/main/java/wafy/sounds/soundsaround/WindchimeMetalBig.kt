/*
 * Plays one looping wind-chime sound and lets the user toggle it and set its volume, with a
 * hosting activity that tracks every active sound. A tap on the button either starts a
 * LoopMediaPlayer or stops and releases it. Each change updates the icon, the background and the
 * seek bar's visibility, and notifies the host through OnFragmentInteractionListener. initVol
 * holds the volume as a 0–1 fraction shared by the seek bar, the favourite-playback methods and
 * modifyVolumen. The host must call initMe first, because startSound and the click handler
 * dereference the listener with !!.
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

// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [WindchimeMetalBig.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class WindchimeMetalBig : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned only by initMe; nothing in this class sets it from onAttach.
     */
    private var listener: OnFragmentInteractionListener? = null

    val name: String = "WindchimeMetalBig"
    val icon_playing = R.drawable.windchime_on
    val icon_not_playing = R.drawable.windchime_off
    val file_sound = R.raw.windchime_metal_big
    val this_layout = R.layout.addons_windchime_metal_big
    val this_color_page = R.color.colorWind
    /**
     * Fraction from 0 to 1; the seek bar shows it times 100, so 0.5 appears as progress 50.
     */
    var initVol: Float = 0.5F
    lateinit var button:LinearLayout
    lateinit var seekBar: SeekBar

    var playing = false

    var sound: LoopMediaPlayer? = null
    /**
     * Set in onCreateView and never cleared here; stop and modifyVolumen use it to tell whether
     * the view and the lateinit fields exist.
     */
    var fragmentCreated = false
    /**
     * Marks a stop requested through stop(); stopSound then skips removefromList and resets the
     * flag to false.
     */
    var isFromTab = false

    /**
     * The check is a strict greater-than, so a tap is refused only when the host reports 10 or
     * more sounds; with 9 playing, a tenth can still start.
     */
    val numMaxOfSounds = 9

    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context as OnFragmentInteractionListener?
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

        // Rebuilds the button state from playing, so a view recreated while the sound runs shows
        // the playing look.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{
            if(!playing){
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    startSound()
                }
            }else{
                stopSound()
            }
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posted so the progress is applied after the view is laid out, restoring the last volume.
        view.post{
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seek: SeekBar,
                                               progress: Int, fromUser: Boolean
                ) {
                    // Only user drags change the volume; programmatic progress sets from post or
                    // modifyVolumen pass fromUser false and are ignored here. For example,
                    // progress 37 becomes volume 0.37.
                    if(fromUser) {
                        val vol = progress/100F
                        sound?.setVolume(vol, vol)
                        initVol = vol
                    }

                }

                override fun onStartTrackingTouch(seek: SeekBar) {
                }

                override fun onStopTrackingTouch(seek: SeekBar) {
                }
            }
        )

        // Tints the background with the page colour while pressed and clears it on release or
        // cancel; returning false lets the click listener still receive the tap.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener {
            override fun onTouch(v:View, event:MotionEvent):Boolean {
                when (event.action) {

                    MotionEvent.ACTION_DOWN ->  {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }


                    MotionEvent.ACTION_CANCEL -> {

                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP ->  {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return false
            }
        })

        return view
    }

    fun startSound(){
        // Uses the fragment's current context; the player may be null, so each later call checks
        // it.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        if(sound != null) sound!!.start()
        // If the host is in a global paused state, the new sound starts and is paused at once, so
        // it matches the others.
        if(listener!!.checkPause()) {
            if(sound != null) sound!!.pause()
        }
        playing=true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player, then restores the idle look and tells the host to
     * drop this sound and hide its controls.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if(!isFromTab)  listener?.removefromList(name)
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
     * If no view was ever created, only the player is released and playing cleared, with no UI or
     * listener calls; otherwise stopSound runs without removing the name from the host's list.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            isFromTab = true
            stopSound()
        }
    }

    interface OnFragmentInteractionListener{
        fun checkPause(): Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    /**
     * Starts playback using the given context without touching any views or checking the host's
     * pause state, so it also works before onCreateView has run.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        if(sound != null) sound!!.start()

        playing = true

        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs the view, because startSound updates it and seekBar is lateinit; progress follows vol,
     * so 0.8 gives 80.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * Updates the stored and live volume; the seek bar is touched only once onCreateView has set
     * it.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WindchimeMetalBig.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WindchimeMetalBig().apply {
                // onCreate reads these back into param1 and param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

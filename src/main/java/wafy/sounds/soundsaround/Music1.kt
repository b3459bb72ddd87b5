/*
 * Fragment that toggles one looping sound: a button starts or stops a LoopMediaPlayer built from a
 * raw resource, and a SeekBar sets its volume. The host, reached through
 * OnFragmentInteractionListener, counts active sounds, keeps a list of names, shows or hides
 * controls and a notification, and says whether playback is globally paused. The fields playing,
 * sound and initVol hold state across view recreation, so onCreateView redraws icon, background
 * and SeekBar from them. initMe must run before any button click or startSound, since both throw
 * when the listener is null.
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

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [Music1.newInstance] factory method to
 * create an instance of this fragment.
 */

class Music1 : Fragment() {


    /**
     * Key passed to the listener's addtoList and removefromList.
     */
    val name : String = "Music1"
    val icon_playing : Int = R.drawable.music_on
    val icon_not_playing : Int = R.drawable.music_off
    val file_sound: Int = R.raw.music1

    val this_layout :Int = R.layout.addons_music1
    val this_color_page = R.color.colorMusic

    var playing : Boolean = false
    var sound : LoopMediaPlayer? = null

    /**
     * Volume as a fraction from 0 to 1; it outlives stopSound, so a restart reuses the last chosen
     * level.
     */
    var initVol : Float = 0.5F

    /**
     * Set only by stop() so stopSound leaves the name in the listener's list; stopSound clears it
     * again at its end.
     */
    var isFromTab : Boolean = false
    /**
     * Set once onCreateView has run, which means the lateinit seekBar and button exist; stop() and
     * modifyVolumen branch on it.
     */
    var fragmentCreated : Boolean = false

    lateinit var seekBar : SeekBar
    lateinit var button : LinearLayout


    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Start is refused when the listener already reports more than 9 sounds: with 9 active a tenth
     * starts, with 10 the toast is shown.
     */
    val numMaxOfSounds : Int = 9


    /**
     * Binds the host as listener, throwing if the context does not implement the interface.
     */
    fun initMe(context : Context){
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

        val view = inflater.inflate( this_layout, container, false)

        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)


        // Redraws the button from the stored playing flag, since the fragment can outlive its
        // view.
        if(!playing){

            seekBar.visibility = View.INVISIBLE
            var mIcon = view.findViewById<ImageView>(R.id.addonIcon)
            mIcon.setImageResource(icon_not_playing)
            var mdraw = view.findViewById<LinearLayout>(R.id.addonButton)
            mdraw.setBackgroundResource(R.drawable.border_outfill)


        }else{
            seekBar.visibility = View.VISIBLE
            var mIcon = view.findViewById<ImageView>(R.id.addonIcon)
            mIcon.setImageResource(icon_playing)
            var mdraw = view.findViewById<LinearLayout>(R.id.addonButton)
            mdraw.setBackgroundResource(R.drawable.border)

        }



        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{

            if(!playing) {
                if(listener!= null) {
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                            if(listener != null){
                                listener!!.showToastNumMax()
                            }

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

        // Programmatic progress updates pass fromUser false, so they never feed back into the
        // player volume.
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)


            // Posted so the progress is applied after the view is attached; initVol 0.5 gives
            // progress 50.
            view.post({
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        })


        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {


            override fun onProgressChanged(seek: SeekBar,
                                           progress: Int, fromUser: Boolean) {

                if(fromUser) {
                    // Progress 37 becomes volume 0.37, applied to both channels and kept for later
                    // restarts.
                    val volume : Float = progress / 100.0f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {

            }

            override fun onStopTrackingTouch(seek: SeekBar) {

            }

        })

        // Tints the background while pressed and clears it on release or cancel; returning false
        // lets the click listener still fire.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                when (action) {
                    MotionEvent.ACTION_DOWN ->
                    {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }

                    MotionEvent.ACTION_UP ->
                    {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL ->
                    {
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                return false
            }

        })

        return view
    }





    /**
     * Creates and starts a new player, then pauses it at once if the host reports a global pause,
     * so it joins in silent. View updates are null-checked because this can run when the fragment
     * has no view.
     */
    fun startSound(){

        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if(listener != null){
                if(listener!!.checkPause()){
                    sound?.pause()
                }
        }else{
            throw NullPointerException()
        }

        playing = true

        if (view != null) {
            if (view!!.findViewById<SeekBar>(R.id.addonVolumen) != null) {
                view!!.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            }
        }

        if (view != null) {
            if (view!!.findViewById<ImageView>(R.id.addonIcon) != null) {
                view!!.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            }
        }

        if (view != null) {
            if (view!!.findViewById<LinearLayout>(R.id.addonButton) != null) {
                view!!.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
            }
        }
        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)

    }


    /**
     * Stops, resets and releases the player, then restores the idle look; the sound field keeps
     * the released player until the next start replaces it.
     */
    fun stopSound(){

        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false
        if (view != null) {
            view!!.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        }
        if (view != null) {
            view!!.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        }
        if (view != null) {
            view!!.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        }
        if(!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    /**
     * pause and play act on the current player without touching UI or listener state.
     */
    fun pause(){
        sound?.pause()
    }
    fun play(){
        sound?.start()
    }
    /**
     * Without a view, only the player is released and playing cleared; with a view, stopSound runs
     * with isFromTab set so the list entry is kept.
     */
    fun stop(){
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
     * Starts playback without touching any view, using the given context, so it works before the
     * fragment has a view.
     */
    fun playFromFav(ctx : Context, vol : Float){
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
     * Needs onCreateView to have run, since seekBar is lateinit; its progress is set after
     * startSound, e.g. 0.8 gives 80.
     */
    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString() )
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * The SeekBar is updated only once the view exists, because seekBar would otherwise be
     * uninitialized.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }
        }



    /**
     * Callbacks the host must provide; numOfSounds and checkPause are read before and during
     * startSound.
     */
    interface OnFragmentInteractionListener {
        fun checkPause() : Boolean
        fun addtoList(element : String)
        fun removefromList(element: String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds() : Int
        fun showToastNumMax()
    }

    companion object {

        /**
         * Stores the two strings in the arguments bundle, which onCreate reads back into param1
         * and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Music1().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

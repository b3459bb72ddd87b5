/*
 * A fragment that toggles one looping piano sound and shows its volume on a seek bar. The host
 * must pass a context implementing OnFragmentInteractionListener to initMe first, since the click
 * handler and startSound dereference the listener with !!. startSound and stopSound create or
 * release the LoopMediaPlayer, redraw the button, and report the change to the listener. The
 * fields playing and initVol survive view recreation, so onCreateView redraws from them. stop,
 * playFromFav and modifyVolumen may be called from outside, and fragmentCreated tells them whether
 * views exist.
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

class Piano2 : Fragment() {

    /**
     * Assigned only in initMe.
     */
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Decides whether a click starts or stops, and which look onCreateView restores.
     */
    var playing = false
    var sound:LoopMediaPlayer? = null
    /**
     * Set by stop() just before stopSound so the name stays in the listener's list; stopSound
     * clears it again each time.
     */
    var isFromTab = false
    lateinit var button:LinearLayout
    lateinit var seekBar:SeekBar
    /**
     * Becomes true in onCreateView, which is the only place seekBar and button are assigned.
     */
    private var fragmentCreated = false

    val name = "Piano2"
    val icon_playing = R.drawable.piano_on
    val icon_not_playing = R.drawable.piano_off
    val file_sound = R.raw.piano2
    val this_layout = R.layout.addons_piano2
    val this_color_page = R.color.colorMusic

    /**
     * Volume from 0 to 1, shown on the seek bar as 0 to 100, so 0.5 shows as 50.
     */
    var initVol = 0.5f
    /**
     * A click still starts the sound while the listener reports 9 or fewer sounds; at 10 it shows
     * the toast instead.
     */
    val numMaxOfSounds = 9

    /**
     * Throws if the context does not implement the listener.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

    }

    fun setFragmentCreated(boolean: Boolean){
        fragmentCreated = boolean
    }
    fun getFragmentCreated(): Boolean {
        return fragmentCreated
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
        val view = inflater.inflate(this_layout, container, false)

        fragmentCreated = true

        button = view.findViewById(R.id.addonButton) as LinearLayout
        seekBar = view.findViewById(R.id.addonVolumen) as SeekBar


        //restore the button state when the view is recreated while the sound is playing
        if (!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener() {
            if (!playing) {
                // With 9 sounds reported, 9 > 9 is false, so the piano starts as the tenth sound.
                if ( listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }else {
                    startSound()
                }
            } else {
                stopSound()
            }

        }

        seekBar.setPadding(2,0,2,0)

        // Runs after layout. The progress is set in code, so fromUser is false and the player is
        // not touched.
        view.post(Runnable {
            view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())

        })


        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set from code, as in modifyVolumen, is ignored here, so initVol is
                // changed only by the user.
                if (fromUser) {
                    // A progress of 73 gives a volume of 0.73 for both channels.
                    val volume: Float = progress / 100.0f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })



        // Tints the button while it is pressed. Returning false lets the click listener still
        // receive the event.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                    }
                    MotionEvent.ACTION_UP -> {
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                }
                return false
            }
        })

        return view
    }

    interface OnFragmentInteractionListener {

        fun showControl()
        fun hideControl()
        fun showToastNumMax()
        fun numOfSounds(): Int
        fun addtoList(text: String)
        fun removefromList(text: String)
        fun checkPause():Boolean
        fun showNotification()
        fun hideNotification()

    }

    fun startSound() {
        // The player is started, then paused at once if the host reports a paused state, so it
        // joins the other sounds.
        sound = LoopMediaPlayer.create(context, file_sound,initVol)

        sound?.start()
        if(listener!!.checkPause()){

            sound?.pause()
        }

        playing = true

        // Safe calls let this run when the fragment has no view.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun stopSound() {

        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        //a stop requested from a tab leaves the list untouched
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

    /**
     * Without a view, this only releases the player and clears playing, with no listener
     * callbacks. With a view, it goes through stopSound marked as coming from a tab.
     */
    fun stop() {
         if(!fragmentCreated){

            sound?.stop()
            sound?.reset()
            sound?.release()

            playing = false

        }else {
             isFromTab = true
             stopSound()
        }
    }

    /**
     * Starts with the given context and volume, skipping the pause check, the sound limit and
     * every view update.
     */
    fun playFromFav(ctx: Context ,progress:Float) {
        initVol = progress
        sound = LoopMediaPlayer.create(ctx, file_sound,progress)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    fun playFromFavInView(progress: Float) {
        Log.d("VOOOOOOOOOLINVIEW", progress.toString())
        initVol = progress
        startSound()
        // Needs onCreateView to have run, since seekBar is lateinit.
        seekBar.progress = (progress * 100).toInt()
    }

    fun modifyVolumen(progress: Float) {
        initVol = progress
        sound?.setVolume(initVol,initVol)

        // Without this check, the seekBar access would throw before onCreateView has run.
        if(fragmentCreated) {
            seekBar.progress = (progress * 100).toInt()

        }
    }


    companion object {

        /**
         * Stores both strings in the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Piano2().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

    }


}

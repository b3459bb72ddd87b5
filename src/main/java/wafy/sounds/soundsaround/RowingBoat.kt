/*
 * Toggles one looping sound on and off from a tappable button, showing a volume slider only while
 * it plays. The host must implement OnFragmentInteractionListener and be passed to initMe before
 * the button is tapped, because the click and start paths dereference the listener with !!.
 * Playback can start from the button, from playFromFav (which works without a view) or from
 * playFromFavInView, and the host can stop it through stop. Every path keeps playing, initVol and
 * the host's list of active names in step, while fragmentCreated decides whether widgets may be
 * touched.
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

class RowingBoat: Fragment() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }



    /**
     * Must run before any click or startSound call, since both use listener!!; a context that does
     * not implement the interface throws a RuntimeException.
     */
    fun initMe(context: Context){

        if (context is OnFragmentInteractionListener) {
            listener =  context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fragmentCreated= true
        val v =  inflater.inflate(this_layout, container, false)
        button = v.findViewById(R.id.addonButton) as LinearLayout
        seekBar = v.findViewById(R.id.addonVolumen) as SeekBar


        // Widgets are rebuilt from playing, so a recreated view matches a sound that kept running.
        if(!playing)
        {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing)
            {
                // The check is strictly greater than, so with numMaxOfSounds 9 a host reporting 9
                // active sounds still lets this one start, and only 10 or more are refused.
                if(listener!!.numOfSounds()> numMaxOfSounds)
                {
                   listener?.showToastNumMax()

                }
                else
                    startSound()

            }
            else
            {
                stopSound()
            }


        }

        var sb = v.findViewById(R.id.addonVolumen) as SeekBar

        sb.setPadding(2, 0, 2, 0)

        // Setting the progress is deferred by posting to the view's queue; initVol 0.5 becomes
        // progress 50.
        v.post(Runnable
        {
            var sb2 = v.findViewById(R.id.addonVolumen) as SeekBar
            sb2.progress= (initVol*100).toInt()
        })


        sb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // setProgress calls from modifyVolumen and playFromFavInView also fire this
                // listener, and the fromUser check stops them from reapplying the volume. A drag
                // to 30 gives 0.3 on both channels and is kept in initVol, so the next start uses
                // it.
                if (fromUser) {


                    var vol = progress.toFloat() / 100
                    sound?.setVolume(vol, vol)
                    initVol = vol

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })



        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener {

            // Tints the background with the page colour while pressed and clears it on up or
            // cancel. Returning false leaves the event unconsumed, so the click listener still
            // gets the tap.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN ->
                    {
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



        return v

    }



    /**
     * Creates a fresh player at initVol and starts it, then pauses it at once if the host reports
     * a global pause, so a new sound joins a paused mix silently. Widget updates go through view?,
     * so they are skipped when no view exists.
     */
    fun startSound(){

        sound  = LoopMediaPlayer.create(context, file_sound, initVol)

        if(sound!= null)
            sound!!.start()


        if(listener!!.checkPause()) sound?.pause()

        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)


    }


    /**
     * When the call came through stop(), isFromTab skips removefromList. The flag is then cleared,
     * so later stops from the button remove the name again.
     */
    fun stopSound()
    {
        sound?.stop()
        sound?. reset()
        sound?. release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if(!isFromTab)
            listener?.removefromList(name)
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
     * If the view was never created, only the player is released and playing is cleared, with no
     * widget or listener calls; otherwise the stop goes through stopSound with isFromTab set.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()
            sound?. reset()
            sound?. release()
            playing = false
        }else{
            isFromTab = true
            stopSound()
        }
    }



    lateinit var button:LinearLayout

    lateinit var seekBar: SeekBar

    var playing= false

    /**
     * Set in onCreateView; guards the seekBar access in modifyVolumen and picks the branch in
     * stop.
     */
    var fragmentCreated=false

    var sound: LoopMediaPlayer? = null

    private var param1: String? = null
    private var param2: String? = null
    private var listener: RowingBoat.OnFragmentInteractionListener? = null

    val name = "RowingBoat"

    var isFromTab = false

    val icon_playing =  R.drawable.rowing_boat_on

    val icon_not_playing =  R.drawable.rowing_boat_off

    val file_sound= R.raw.rowing_boat

    val this_layout = R.layout.addons_rowing_boat

    val this_color_page = R.color.colorBeach

    var initVol = 0.5f

    val numMaxOfSounds = 9

    /**
     * Starts playback with the given context without touching widgets, so it works before
     * onCreateView. Unlike startSound, it does not consult checkPause.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound  = LoopMediaPlayer.create(ctx, file_sound, vol)
        if(sound!= null){
            sound!!.start()
        }
        playing = true

        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }
    /**
     * Needs the view to exist, since seekBar is lateinit and is only assigned in onCreateView; vol
     * 0.4 sets the slider to 40.
     */
    fun playFromFavInView(vol: Float){


        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()

        seekBar.setProgress((vol*100).toInt())

    }
    /**
     * The slider is only moved when fragmentCreated is true, because seekBar is unassigned before
     * onCreateView; 0.75 becomes progress 75.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated)
            seekBar.setProgress((newVol*100).toInt())

    }

    /**
     * Callbacks the host provides for the sound-count limit, controls, notification, global pause
     * state and the list of active sound names.
     */
    interface OnFragmentInteractionListener {

        fun numOfSounds(): Int
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause(): Boolean
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showToastNumMax()

    }

    companion object {

        /**
         * Packs the two strings into the arguments bundle, which onCreate reads back into param1
         * and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                RowingBoat().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

/*
 * Shows one looping police sound as a toggle button with an on/off icon, background and a volume
 * slider, and keeps a LoopMediaPlayer in step with that toggle. The host must implement
 * OnFragmentInteractionListener and be passed to initMe first, because the click path and
 * startSound use listener with a non-null assertion. startSound and stopSound change the player,
 * the playing flag and the views together, and report to the host's list, controls and
 * notification. pause, play, stop, playFromFav and modifyVolumen let the host drive the sound from
 * outside, even before the view exists; initVol carries the volume across players and rebuilt
 * views.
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

class Police : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var seekBar : SeekBar
    private var listener: Police.OnFragmentInteractionListener? = null
    /**
     * Read by onCreateView to rebuild the view in the matching state, and by the click listener to
     * choose between starting and stopping.
     */
    var playing : Boolean = false

    val name : String = "Police"
    val icon_playing : Int = R.drawable.police_on
    val icon_not_playing : Int = R.drawable.police_off
    val file_sound : Int = R.raw.police
    val this_layout : Int = R.layout.addons_police
    val this_color_page : Int = R.color.colorStreet

    lateinit var button: LinearLayout
    /**
     * Set once the view has been inflated and never cleared here; stop and modifyVolumen use it to
     * decide whether the views and seekBar may be touched.
     */
    var fragmentCreated: Boolean = false
    var sound : LoopMediaPlayer? = null
    /**
     * Set by stop() just before it calls stopSound, so that the host's list entry is kept;
     * stopSound clears it again after use.
     */
    var isFromTab : Boolean = false
    /**
     * Volume from 0 to 1; the slider shows it times 100, so 0.5 becomes progress 50.
     */
    var initVol : Float = 0.5F
    /**
     * A start is refused only when numOfSounds() is above 9, so with 10 sounds already running a
     * toast is shown instead.
     */
    val numMaxOfSounds : Int = 9

    /**
     * Throws a RuntimeException when the context does not implement the interface, leaving
     * listener null.
     */
    fun initMe(context : Context) {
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
        fragmentCreated = true;
        val v: View = inflater.inflate(this_layout, container, false)



        button = v.findViewById(R.id.addonButton) as LinearLayout
        seekBar = v.findViewById(R.id.addonVolumen) as SeekBar

        //FUNCIONALIDAD PARA EL BOTON
        if(!playing){
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE;

            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else{
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE;
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if(!playing) {
                    if(listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    }
                    else{

                        startSound()
                    }
                }

                else {

                    stopSound()
                }
            }
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Setting the progress from code reports fromUser as false, so the listener below leaves
        // the player and initVol unchanged.
        v.post(Runnable {
            v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user changes adjust the volume
                if(fromUser) {
                    // Progress 30 gives 0.3 on both channels; it is stored in initVol so the next
                    // player starts at the same level.
                    var vol : Float = progress /100f
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v2: View, event: MotionEvent): Boolean {
                // Tint the button with the page colour while it is pressed
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v2.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v2.invalidate();
                    }
                    MotionEvent.ACTION_UP -> {
                        v2.getBackground().clearColorFilter();
                        v2.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v2.getBackground().clearColorFilter();
                        v2.invalidate();
                    }
                }
                // Returning false lets the click listener still receive the events after the tint
                // is applied.
                return false;
            }
        })

        return v
    }

    fun startSound(){
        // A new player is created on every start, at the current initVol.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // When the host reports that playback is paused, the sound is started and then paused at
        // once, so it joins the paused state.
        if(listener!!.checkPause())
            sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE;
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()

        // name is the key the host keeps; removefromList in stopSound uses the same value.
        listener?.addtoList(name)
    }

    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE;
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When the stop came from the host through stop(), the entry is left in the host's list.
        if(!isFromTab)
            listener?.removefromList(name)
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()



    }

    interface OnFragmentInteractionListener {
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun showToastNumMax()
        fun showNotification()
        fun hideNotification()
        fun showControl()
        fun hideControl()
        fun checkPause() : Boolean
        fun numOfSounds() : Int
    }

    /**
     * The two strings are packed into arguments and read back in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Police().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * Before the view exists, only the player is shut down and no view or listener calls are made;
     * afterwards the stop goes through stopSound with isFromTab set.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
        else{
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts without a view: it skips checkPause, the sound count limit and all view updates.
     */
    fun playFromFav(ctx : Context, vol : Float) {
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
     * Needs seekBar to be set, so it may only run after onCreateView; initVol is assigned first so
     * startSound creates the player at vol.
     */
    fun playFromFavInView(vol : Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()

    }

    /**
     * The seekBar is updated only after the view was created, because reading the lateinit field
     * earlier would throw.
     */
    fun modifyVolumen(newVol : Float) {

        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated)
            seekBar.progress = (newVol*100).toInt()
    }
}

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

class Fountain : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var playing = false
    var sound: LoopMediaPlayer? = null
    val name = "Fountain"
    val icon_playing = R.drawable.fountain_on
    val icon_not_playing = R.drawable.fountain_off
    val file_sound = R.raw.fountain
    val this_layout = R.layout.addons_fountain
    val this_color_page = R.color.colorWater
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var initVol = 0.5f
    val numMaxOfSounds = 9
    var isFromTab = false
    var fragmentCreated = false

    //the context has to implement the listener interface
    fun initMe(context: Context) {
        // Throws unless the context implements the listener; the listener is only set through this
        // method.
        if (context !is OnFragmentInteractionListener) {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
        listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //check if fragment was initialized by code or it is another app fragment
        fragmentCreated = true

        //put the layout
        val v = inflater.inflate(this_layout, container, false)


        //This button when clicked, play the sound. If this button is clicked again, stop the sound.
        button = v.findViewById(R.id.addonButton)
        seekBar = v.findViewById(R.id.addonVolumen)//initially loop is not playing. If it is called again, play again
        // Rebuilds the button state from playing, so a recreated view matches a sound that kept
        // playing.
        if (playing==false) {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                //check if it is already playing or not
                if (playing==false) {
                    // The start is refused only when the count is above numMaxOfSounds, so with 9
                    // a new sound can start while 9 or fewer are counted.
                    if (listener!!.numOfSounds()>numMaxOfSounds){
                        if (listener != null) {
                            listener?.showToastNumMax()
                        }
                    }else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })

        //set the padding of volume seekBar
        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Queued on the view, so it runs after onCreateView returns. The volume is stored as 0..1
        // and the seekbar as 0..100, so 0.5 shows as 50 (toInt truncates, so 0.333 shows as 33).
        v.post(object: Runnable {
            override fun run() {
                v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }
        })

        //this seekbar will set the volume of sound
        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int,
                                           fromUser: Boolean) {
                //progress goes between 0 and 100, and set_volume accepts values from 0 to 1
                val newVol = (progress.toFloat() / 100.toFloat())
                // Only user drags change the volume and initVol. Progress set from code (post,
                // modifyVolumen, playFromFavInView) arrives with fromUser false, so it never
                // re-applies or overwrites the volume.
                if (fromUser) {
                    sound?.setVolume(newVol, newVol)
                    initVol = newVol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        //this will change button appearance if it pressed
        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        //When starts pressing the button
                        with(v) {
                            background.setColorFilter(this@Fountain.resources.getColor(this_color_page),
                                    PorterDuff.Mode.SRC_ATOP)
                            invalidate()
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        //When releases the button
                        with(v) {
                            background.clearColorFilter()
                            invalidate()
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        //When cancels touching the button
                        with(v) {
                            background.clearColorFilter()
                            invalidate()
                        }
                    }
                }//clear the color and put appearance again
                // Returning false leaves the event unconsumed, so the click listener still toggles
                // the sound.
                return false
            }
        })
        return v
    }

    fun startSound(){
        //start playing the sound
        sound = LoopMediaPlayer.create(getContext(), file_sound, initVol)
        sound?.start()
        // If the session is paused, the new sound is started and paused at once, so it joins in
        // the paused state.
        if (listener!!.checkPause()){
            sound?.pause()
        }

        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        if (listener != null) {
            listener?.showControl()
            listener?.showNotification()
            listener?.addtoList(name)
        }
    }

    /**
     * The player is stopped, reset, then released, in that order.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        //if the fragment is not initialized by code, but by the fragment manager of the app
        if(isFromTab==false){
            listener?.removefromList(name)
        }else{
            isFromTab = false
        }
        if (listener != null) {
            listener?.hideControl()
            listener?.hideNotification()
        }
    }

    //stop playing from play panel
    fun pause(){
        sound?.pause()
    }

    //start playing from play panel
    fun play(){
        sound?.start()
    }

    //stop playing if it is initialized by code, if it is initializing by Addonlist
    //which is fragment manager of our app, it will send to stopSound() function
    fun stop(){
        if (fragmentCreated == false) {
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
     * Uses the passed context and touches no views, so it works before onCreateView has run.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        if (listener != null) {
            listener?.showControl()
            listener?.showNotification()
            listener?.addtoList(name)
        }
    }

    //if the fragment is selected in Favlist, we set the volume and update the seekbar and start playing by adding
    //the name of fragment to addonlist elements
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        // seekBar is lateinit and is only set in onCreateView, so this needs the view to have been
        // created.
        seekBar.progress = (vol*100).toInt()
    }


    //set the volume from playOptions
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        // seekBar is only set once onCreateView has run; fragmentCreated guards that access.
        if (fragmentCreated) {
            seekBar.progress = (newVol * 100).toInt()
        }
    }

    /**
     * Callbacks the host uses to track active sounds by name and to drive the shared control and
     * notification.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds(): Int
        fun checkPause(): Boolean
        fun showToastNumMax()
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()

    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Fountain().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

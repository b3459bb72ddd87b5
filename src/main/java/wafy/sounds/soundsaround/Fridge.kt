/*
 * Controls one looping sound as a Fragment: a tap on the button starts or stops it through
 * startSound and stopSound, a SeekBar sets its volume, and each change is reported to the host
 * through OnFragmentInteractionListener. initMe must set the listener before any tap or
 * startSound, because both use it with !!. Playback state lives in fields (playing, initVol,
 * sound), so onCreateView can rebuild the icon, background and SeekBar visibility from them. stop,
 * playFromFav and modifyVolumen let the host drive the sound, and stop and modifyVolumen check
 * fragmentCreated before touching view widgets.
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
 * Keys for the two strings that newInstance stores in the arguments Bundle and onCreate reads
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Fridge : Fragment() {

    val name = "Fridge"

    val icon_playing = R.drawable.fridge_on
    val icon_not_playing = R.drawable.fridge_off

    val file_sound = R.raw.fridge
    val this_layout = R.layout.addons_fridge
    val this_color_page = R.color.colorHouse

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer? = null

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    /**
     * Volume from 0 to 1 that every new player starts at; the SeekBar shows it times 100, so 0.5
     * becomes progress 50.
     */
    var initVol = 0.5f

    var playing = false
    /**
     * Set on the first onCreateView and never cleared here; stop and modifyVolumen use it to know
     * whether the view and the lateinit seekBar exist.
     */
    var fragmentCreated = false
    val numMaxOfSounds = 9

    /**
     * One-shot flag: stop sets it so that stopSound skips removefromList, and stopSound resets it
     * to false.
     */
    var isFromTab = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        fragmentCreated = true

        val view: View = inflater.inflate( this_layout, container, false)
        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)

        // The view can be rebuilt while the sound keeps playing, so its look is taken from playing
        // rather than from layout defaults.
        if (!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                // A start is refused only when the host count exceeds numMaxOfSounds: with 9, a
                // count of 9 still starts, while 10 shows the toast.
                if (!playing) {
                    // comprobar num sounds
                    if (listener!!.numOfSounds()> numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }

                }
                else stopSound()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding( 2, 0, 2, 0 )

        // Progress is set in a posted Runnable, after the view is attached; initVol 0.5 gives
        // progress 50.
        view.post(object : Runnable{
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        })


        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume; setProgress calls from modifyVolumen
                // or playFromFavInView arrive with fromUser false and are ignored here.
                if(fromUser){
                    val newVol = progress / 100.0f
                    sound?.setVolume(newVol, newVol)
                    initVol = newVol
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })




        // The tint added on DOWN is cleared on UP or CANCEL; returning false leaves the event
        // unconsumed so the click listener still fires.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {

                        v.getBackground().setColorFilter(resources.getColor(this_color_page) , PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()

                    }
                    MotionEvent.ACTION_UP -> {

                        v.getBackground().clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {

                        v.getBackground().clearColorFilter()
                        v.invalidate()

                    }
                }

                return false;
            }
        })



        return view
    }

    /**
     * Throws when the context does not implement the listener, so the host must be that listener.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }


    /**
     * Makes a new player at initVol and starts it, then updates the view with safe calls so it
     * also works with no view, and finally tells the host to show controls, show the notification
     * and add name to its list.
     */
    fun startSound(){

        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        // keep the new sound paused if the listener reports a paused state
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
     * Stops, resets and releases the player, then restores the not-playing look; removefromList
     * runs only when the call did not come from stop.
     */
    fun stopSound(){

        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false


        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if (!isFromTab) listener?.removefromList(name)
        else isFromTab = false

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
     * Before any view exists, it only frees the player and clears playing, with no host callbacks;
     * after that it goes through stopSound with isFromTab set.
     */
    fun stop(){
        if(!fragmentCreated){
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
     * Starts with the given volume and context and leaves the view untouched, but still notifies
     * the host the same way startSound does.
     */
    fun playFromFav(ctx: Context, vol: Float){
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
     * Needs onCreateView to have run, since seekBar is lateinit; initVol is set before startSound
     * so the player starts at vol, and 0.3 moves the bar to 30.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Applies the volume to a live player and remembers it for the next one; the bar is moved only
     * once the view exists.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(initVol, initVol)

        if (fragmentCreated){
            seekBar.setProgress((initVol*100).toInt())
        }
    }


    /**
     * Host callbacks: UI control, notification, the list of active sound names, the global pause
     * state and the active sound count.
     */
    interface OnFragmentInteractionListener {

        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause():Boolean
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {
        /**
         * Builds the fragment with both strings in its arguments Bundle, ready for onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Fridge().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

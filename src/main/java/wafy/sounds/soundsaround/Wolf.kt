/*
 * A fragment that switches one looping sound on and off, shows its state on a button and lets the
 * user set its volume with a seek bar. The host binds itself through initMe and is told about each
 * start and stop through OnFragmentInteractionListener: it keeps the list of active sounds, the
 * shared controls and the notification. The fields playing, sound and initVol hold the sound's
 * state. Because of them the host can start, stop or change the volume of the sound before the
 * view exists, and onCreateView later draws the button to match. initMe must run before any button
 * tap or startSound, because both call the listener with !!.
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
 * Keys under which newInstance stores its two strings in the arguments bundle and onCreate reads
 * them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Contexts passed to [initMe] must implement the
 * [Wolf.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [Wolf.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Wolf : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: Wolf.OnFragmentInteractionListener? = null
    /**
     * Set by stop() just before it calls stopSound so that stopSound skips removefromList;
     * stopSound sets it back to false every time.
     */
    var isFromTab : Boolean = false
    val name = "Wolf"
    val icon_playing = R.drawable.wolf_on
    val icon_not_playing = R.drawable.wolf_off
    val file_sound = R.raw.wolf
    val this_layout = R.layout.addons_wolf
    val this_color_page = R.color.colorForest
    /**
     * onCreateView reads this, so a recreated view shows the right icon, background and seek bar
     * visibility.
     */
    var playing = false
    /**
     * A new player is created on each startSound or playFromFav call, and stopSound or stop
     * releases it.
     */
    var sound: LoopMediaPlayer? = null
    /**
     * Volume on a 0 to 1 scale; the seek bar shows it times 100, so 0.5 becomes progress 50.
     */
    var initVol = 0.5f
    /**
     * A start is refused only when the host reports more than 9 sounds, so a count of 10 shows the
     * toast and a count of 9 still allows a start.
     */
    val numMaxOfSounds = 9
    /**
     * Becomes true in onCreateView and nothing here sets it back; stop and modifyVolumen use it to
     * tell whether the view and seekBar exist.
     */
    var fragmentCreated = false
    /**
     * Both are assigned only in onCreateView; playFromFavInView reads seekBar without a check, so
     * calling it earlier throws.
     */
    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar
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
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        val view  =  inflater.inflate(this_layout, container, false)
        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if(!playing){
                    // listener is dereferenced with !! before the null check below, so tapping the
                    // button before initMe throws.
                    if(listener!!.numOfSounds() > numMaxOfSounds){
                        if (listener != null) {
                            listener!!.showToastNumMax()
                        }
                    }else{
                        startSound()
                    }

                }
                else{

                    stopSound()
                }

            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Queued on the view so the seek bar's initial progress is set after the current pass, for
        // example 50 when initVol is 0.5.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress :Int, fromUser : Boolean) {
                // Only drags by the user change the volume; setProgress calls from code (post,
                // modifyVolumen, playFromFavInView) land here with fromUser false and are ignored.
                if(fromUser){

                    // Maps progress back to the 0 to 1 scale, for example 73 gives 0.73.
                    val volume = progress / 100.0f
                    if (sound != null) {
                        sound!!.setVolume(volume, volume)
                    }
                    // Kept even when no sound exists, so the next start uses the volume the user
                    // picked.
                    initVol = volume

                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })


        // Tints the button background with the page colour while it is pressed and clears the tint
        // on release or cancel. It returns false, so the click listener above still receives the
        // tap.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event : MotionEvent?) : Boolean {
                when (event!!.getAction()) {
                    MotionEvent.ACTION_UP ->{ // Up event

                        v!!.getBackground().clearColorFilter();
                        v!!.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {// Button cancelled.
                        v!!.getBackground().clearColorFilter();
                        v!!.invalidate();
                    }
                    MotionEvent.ACTION_DOWN ->{// finger pressed button

                        v!!.getBackground().setColorFilter(getResources().getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v!!.invalidate();
                    }
                }
                return false
            }
        })

        return view
    }

    // Binds the listener; the context must implement OnFragmentInteractionListener
    fun initMe(context: Context) {
        // Any other context makes this throw a RuntimeException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Builds a player at initVol and starts it. If the host reports a global pause, it pauses the
     * player right away so the new sound matches. View updates happen only while a view exists,
     * then the host is told to show its controls and notification and to record this sound's name.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(getContext(), file_sound, initVol)
        if (sound != null) {
            sound!!.start()
        }
        if(listener!!.checkPause()){
            if (sound != null) {
                sound!!.pause()
            }
        }

        playing = true
        if (view != null) {
            if (view!!.findViewById<SeekBar>(R.id.addonVolumen) != null) {
                view!!.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            }
        }
        if (view != null) {
            if (view!!.findViewById<ImageView>(R.id.addonIcon)!= null) {
                view!!.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            }
        }
        if (view != null) {
            if (view!!.findViewById<LinearLayout>(R.id.addonButton) != null) {
                view!!.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
            }
        }

        if (listener != null) {
            listener!!.showControl()
        }
        if (listener != null) {
            listener!!.showNotification()
        }
        if (listener != null) {
            listener!!.addtoList(name)
        }
    }
    /**
     * Stops, resets and releases the player, then shows the off state in the view if one exists.
     * It removes the name from the host's list unless the call came through stop(), and in every
     * case asks the host to hide its controls and notification.
     */
    fun stopSound(){
        if (sound != null) {
            sound!!.stop()
        }

        if (sound != null) {
            sound!!.reset()
        }

        if (sound != null) {
            sound!!.release()
        }
        playing = false
        if (view != null) {
            if (view!!.findViewById<SeekBar>(R.id.addonVolumen) != null) {
                view!!.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            }
        }
        if (view != null) {
            if (view!!.findViewById<ImageView>(R.id.addonIcon) != null) {
                view!!.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            }
        }
        if (view != null) {
            if (view!!.findViewById<LinearLayout>(R.id.addonButton) != null) {
                view!!.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
            }
        }

        if(!isFromTab){
            if (listener != null) {
                listener!!.removefromList(name)
            }
        }
        isFromTab = false
        if (listener != null) {
            listener!!.hideControl()
        }
        if (listener != null) {
            listener!!.hideNotification()
        }

    }
    fun pause(){ if (sound != null) {
        sound!!.pause()
    }}
    fun play(){ if (sound != null) {
        sound!!.start()
    }}
    /**
     * If no view was ever created, it only tears down the player and clears playing, with no
     * listener calls. Otherwise it goes through stopSound with isFromTab set, so the host's list
     * is left as it is.
     */
    fun stop(){

        if(!fragmentCreated){
            if (sound != null) {
                sound!!.stop()
            }

            if (sound != null) {
                sound!!.reset()
            }

            if (sound != null) {
                sound!!.release()
            }
            playing = false
        }else{
            isFromTab = true
            stopSound()
        }

    }

    /**
     * Starts the sound with the given context and volume without needing a view. Unlike
     * startSound, it does not check the host's pause state.
     */
    fun playFromFav(ctx: Context,vol : Float){

        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        if (sound != null) {
            sound!!.start()
        }
        playing = true
        Log.d("STAAAAART","FAAV")
        if (listener != null) {
            listener!!.showControl()
        }
        if (listener != null) {
            listener!!.showNotification()
        }
        if (listener != null) {
            listener!!.addtoList(name)
        }

    }
    /**
     * Needs onCreateView to have run, since seekBar is set only there. For example, vol 0.8 starts
     * at 0.8 and moves the bar to 80.
     */
    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol * 100).toInt())

    }

    /**
     * Updates both the stored volume and the live player. The bar is touched only after
     * onCreateView, because seekBar is uninitialised before then.
     */
    fun modifyVolumen(newVol : Float){
        initVol = newVol
        if (sound != null) {
            sound!!.setVolume(newVol, newVol)
        }
        if(fragmentCreated){
            seekBar.setProgress((newVol * 100).toInt())
        }
    }

    /**
     * Callbacks the host must implement: a global pause flag, the active sound list with its size,
     * shared controls, the notification and the limit toast.
     */
    interface OnFragmentInteractionListener {
        fun checkPause() : Boolean
        fun addtoList(element : String)
        fun removefromList(element : String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds(): Int
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Wolf.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Wolf().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

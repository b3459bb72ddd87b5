/*
 * A fragment that toggles one looping rain sound, played through LoopMediaPlayer, with a tap on
 * its button, and lets the user set its volume with a seek bar. The button's look and the seek
 * bar's visibility follow the playing flag, both when the view is inflated and each time the sound
 * starts or stops. The host, obtained through initMe, is told about every start and stop through
 * OnFragmentInteractionListener, and it limits how many sounds may play at once. The host can also
 * drive the sound without a view through playFromFav, pause, play, stop and modifyVolumen, so view
 * updates go through nullable lookups.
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
 * Activities that create an instance of this fragment must implement
 * the [RainFloor.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [RainFloor.newInstance] factory method to
 * create an instance of this fragment.
 */
class RainFloor : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * True from startSound or playFromFav until stopSound or stop; onCreateView reads it to pick
     * the icon, background and seek bar visibility, so a re-created view matches the sound.
     */
    var playing:Boolean = false
    var sound: LoopMediaPlayer? = null
    lateinit var seekBar:SeekBar
    lateinit var button:LinearLayout
    val name: String = "RainFloor"
    val icon_playing:Int = R.drawable.rain_floor_on
    val icon_not_playing: Int = R.drawable.rain_floor_off
    val file_sound: Int = R.raw.rain_floor
    val this_layout: Int = R.layout.addons_rain_floor
    val this_color_page:Int = R.color.colorRain

    /**
     * Set by onCreateView and never cleared here; stop() and modifyVolumen use it to tell whether
     * the views, including the lateinit seekBar, exist yet.
     */
    var fragmentCreated:Boolean = false
    /**
     * Set only by stop() so that stopSound skips removefromList; stopSound then clears it.
     */
    var isFromTab:Boolean = false

    /**
     * Volume in the range 0 to 1; the seek bar shows it times 100, so 0.5 appears as progress 50.
     */
    var initVol:Float = 0.5f

    private var listener: RainFloor.OnFragmentInteractionListener? = null

    /**
     * A tap starts the sound only while numOfSounds() is at most 9; with 10 sounds reported, the
     * host shows its toast instead.
     */
    val numMaxOfSounds:Int =  9

    /**
     * Must run before any tap, because the click handler dereferences listener with !!; throws if
     * the context does not implement the interface.
     */
    fun initMe(context: Context) {
        if (context is RainFloor.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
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
        seekBar  = view.findViewById(R.id.addonVolumen)
        // The fragment may be detached and re-attached while its sound keeps playing, so the fresh
        // view is styled from playing rather than from layout defaults.
        if(!this.playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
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
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // Posted so the progress is set after the view is laid out; the change arrives with
        // fromUser false, so it does not reach setVolume.
        view.post (object:java.lang.Runnable{
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the player, which keeps the progress set from code
                // by modifyVolumen and playFromFavInView from feeding back; progress 75 gives
                // volume 0.75.
                if (fromUser) {
                    val volume:Float = progress/100.0f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        //Visualitation
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener{
            // Tints the background with the page colour while pressed and clears it on release or
            // cancel; returning false lets the click listener still receive the tap.
            override fun onTouch(v: View, currentDirection: MotionEvent): Boolean {
                when (currentDirection.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        v.getBackground().setColorFilter(getResources().getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                    }
                    MotionEvent.ACTION_UP -> {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                    }
                }
                return false
            }

        })

        return view
    }

    /**
     * Builds a new player at initVol each time; if the host reports a global pause, the sound is
     * paused at once but still counts as playing.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(this.context, file_sound, initVol!!)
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
    fun stopSound(){

        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // When the stop came from stop(), the host's list is left unchanged; only control and
        // notification are hidden.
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

    /**
     * With no view ever created, the player is torn down without any host callbacks; otherwise it
     * goes through stopSound with isFromTab set.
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
     * Starts the sound without a view and without checking the host's pause state or the sound
     * limit, then reports it like startSound.
     */
    fun playFromFav(ctx:Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol!!)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * Needs onCreateView to have run, since it writes the lateinit seekBar.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * Updates the stored volume even when no player exists, so the next start uses it; 0.3 sets
     * progress 30 when the view exists.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }
    }
    interface OnFragmentInteractionListener {
        fun showControl()
        fun checkPause():Boolean
        fun hideControl()
        fun showToastNumMax()
        fun numOfSounds():Int
        fun showNotification()
        fun hideNotification()
        fun addtoList(element:String)
        fun removefromList(element:String)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment RainFloor.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String): RainFloor {
            // The arguments are read back in onCreate.
            return RainFloor().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
        }
    }

}

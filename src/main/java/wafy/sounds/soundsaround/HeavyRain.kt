/*
 * A fragment for one looping rain sound: a button toggles playback and a slider sets the volume.
 * The play state lives in fields (playing, sound, initVol), so the host can drive the sound
 * through stop, pause, play, playFromFav and modifyVolumen even before any view exists;
 * onCreateView then rebuilds the button from that state. The host must implement
 * OnFragmentInteractionListener and be passed to initMe before any click or startSound, because
 * those paths dereference listener with !!.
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
 * Use the [HeavyRain.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class HeavyRain : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    val name = "HeavyRain"
    val icon_playing = R.drawable.heavy_rain_on
    val icon_not_playing = R.drawable.heavy_rain_off
    val file_sound = R.raw.heavy_rain
    val this_layout = R.layout.addons_heavy_rain
    val this_color_page = R.color.colorRain
    var playing = false
    var sound: LoopMediaPlayer? = null
    /**
     * Volume from 0 to 1; it is kept after every change so that the next startSound or rebuilt
     * slider reuses it.
     */
    var initVol = 0.5f
    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    /**
     * Set only in onCreateView; it guards every access to the lateinit seekBar, which would throw
     * before inflation.
     */
    var fragmentCreated = false
    /**
     * Set by stop() so that stopSound skips removefromList; stopSound resets it to false after
     * each use.
     */
    var isFromTab = false
    val numMaxOfSounds = 9

    /**
     * Fails fast with a RuntimeException when the given context does not implement the listener
     * interface. Nothing else assigns listener.
     */
    fun initMe(context: Context){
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
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view: View = inflater.inflate(this_layout, container, false)
        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)
        // Restores the look from playing, so a sound started through playFromFav without a view
        // shows as active once the view is created.
        if(playing==false){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        }else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!playing) {
                    // A start is refused only when the host reports more than 9 sounds: a count of
                    // 9 still starts the sound, while 10 shows the toast.
                    if (listener!!.numOfSounds() > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0);
        // Sets the slider after the view is posted, using initVol at that moment; the default 0.5
        // gives progress 50.
        view.post {
            view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol * 100).toInt())
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user apply the volume. Calls to setProgress from code report
                // fromUser as false, so modifyVolumen and playFromFavInView do not loop back here.
                // For example, progress 73 sets both channels to 0.73.
                if(fromUser) {
                    var newVol = progress.toFloat() / 100
                    if (sound != null) {
                        sound!!.setVolume(newVol, newVol)
                    }
                    initVol = newVol
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        // Tints the background while the button is pressed and clears the tint on release or
        // cancel. Returning false lets the click listener still fire.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN ->                         {
                        v.getBackground().setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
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
                return false
            }
        } )
        return view
    }

    fun startSound(){
        // A new player is made on each start. If the host is globally paused, the sound is started
        // and then paused at once, so it still counts as playing.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
        // When no view is attached, view is null and these UI updates are skipped.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList( name)
    }


    /**
     * Releases the player, resets the button, and tells the host to drop this sound unless the
     * stop came from the host itself.
     */
    fun stopSound(){
        if(sound!=null){
            sound!!.stop()
            sound!!.reset()
            sound!!.release()
        }
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab){
            listener?.removefromList( name)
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
     * When no view was ever created, this only releases the player and clears playing, without
     * calling the listener. Otherwise it goes through stopSound with isFromTab set, so the host's
     * list is left alone.
     */
    fun stop(){
        if(!fragmentCreated){
            if(sound!=null){
                sound!!.stop()
                sound!!.reset()
                sound!!.release()
            }
            playing = false
        }else{
            isFromTab = true
            stopSound()
        }

    }
    /**
     * Starts playback with the given context and volume without touching any view and without
     * checking the host's pause state.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true

            Log.d("STAAAAART", "FAAV")
            listener?.showControl()
            listener?.showNotification()
            listener?.addtoList( name)

    }
    /**
     * This needs the view to exist, since seekBar is lateinit; startSound picks up the volume
     * through initVol.
     */
    fun playFromFavInView( vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol * 100).toInt())
    }
    /**
     * Updates the player and the stored volume; the slider follows only once the view exists. For
     * example, 0.25 gives progress 25.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        if(sound!=null){
            sound!!.setVolume(newVol, newVol)
        }
        if(fragmentCreated){
            seekBar.setProgress((newVol * 100).toInt())
        }

    }


    /**
     * Callbacks the host supplies: the count of active sounds, the show and hide controls, the
     * list of active names, and the global pause state.
     */
    interface OnFragmentInteractionListener {
        fun numOfSounds(): Int
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
    }

    companion object {
        /**
         * Stores both strings in the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HeavyRain().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

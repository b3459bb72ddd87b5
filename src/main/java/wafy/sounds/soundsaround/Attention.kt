/*
 * A Fragment that switches one looping sound on and off, shows its state through an icon, a
 * background and a volume bar, and reports each change to its host through
 * OnFragmentInteractionListener. The listener is set only in initMe, and the button tap and
 * startSound dereference it with !!, so initMe must run before either. The volume is kept in
 * initVol as a fraction from 0 to 1 and shared by the seek bar, modifyVolumen and the favorite
 * methods; the bar shows it times 100. The playing flag decides which state onCreateView draws,
 * and fragmentCreated tells stop and modifyVolumen whether the view fields exist.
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
 * Keys under which newInstance stores its two strings in the arguments Bundle; onCreate reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Attention : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Null until startSound or playFromFav creates a player; stopSound releases it but leaves the
     * reference in place.
     */
    var sound : LoopMediaPlayer? = null
    var playing = false;
    /**
     * Set by stop() so that the next stopSound skips removefromList; stopSound clears it again.
     */
    var isFromTab = false;
    lateinit var button : LinearLayout;
    lateinit var seekBar : SeekBar;
    val name = "Attention"
    val icon_playing = R.drawable.attention_on
    val icon_not_playing = R.drawable.attention_off
    val file_sound = R.raw.attention
    val this_layout =  R.layout.addons_attention
    val this_color_page = R.color.colorBineural
    /**
     * Fraction of full volume, so 0.5 shows as seek bar progress 50.
     */
    var initVol = 0.5F
    /**
     * Set to true in onCreateView and never cleared here; it shows that the lateinit button and
     * seekBar have been assigned.
     */
    var fragmentCreated = false
    /**
     * The tap is refused only when numOfSounds() > 9: with 9 sounds counted a new one starts, with
     * 10 the host shows its limit toast.
     */
    val numMaxOfSounds = 9

    /**
     * Takes the host as listener and throws at once if it does not implement the interface.
     */
    fun initMe(context: Context) {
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view =  inflater.inflate(this_layout, container, false)
        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)
        // Redraws the controls from playing, so a view made again while the sound runs shows the
        // playing state.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            //Cambiar de icon playand to not
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing);
            //Cambiar de background playand to not
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill);

        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            //Cambiar de icon playand to not
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing);
            //Cambiar de background playand to not
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border);

        }
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing){
                if(listener!!.numOfSounds()>numMaxOfSounds) {
                    listener?.showToastNumMax()

                }else {
                    startSound()
                }
            }else{
                stopSound()
            }
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0);
        // Sets the stored volume after the view is laid out; 0.5 gives progress 50.
        view.post {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (100 * initVol).toInt()

        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so the progress set by code in post,
                // modifyVolumen or playFromFavInView does not feed back into sound or initVol.
                if(fromUser) {
                    val vol = progress / 100f
                    sound?.setVolume(vol,vol)
                    initVol = vol
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Tints the background while pressed and clears it on release or cancel; returning false
        // lets the click listener still get the tap.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { v, event ->
            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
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

            false
        }
        return view;
    }

    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound,initVol)
        sound?.start()
        // If the host reports a global pause, the sound is started and paused at once, so it
        // counts as playing but stays silent until play().
        if(listener!!.checkPause())
            sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        //Cambiar de icon playand to not
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing);
        //Cambiar de background playand to not
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border);
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }
    /**
     * Calls stop, reset and release on the player in that order; the view lookups are null-safe,
     * so it also runs when there is no view.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        //Cambiar de icon playand to not
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing);
        //Cambiar de background playand to not
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // A stop that comes through stop() leaves the name in the host's list.
        if(!isFromTab){
            listener?.removefromList(name)
        }
        isFromTab = false;
        listener?.hideControl()
        listener?.hideNotification()
    }
    fun pause() {
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * With no view made, it only releases the player and clears playing, with no listener calls;
     * otherwise it marks isFromTab and goes through stopSound.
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
     * Starts playback without touching the view and without checking the host's pause state or the
     * sound limit.
     */
    fun playFromFav(ctx : Context,vol : Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs seekBar to be assigned, so onCreateView must have run, or the lateinit access throws.
     */
    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())

        initVol = vol
        startSound()
        seekBar.progress = (100 * vol).toInt()
    }

    /**
     * Updates the bar only once the view exists; the progress is set by code, so fromUser is false
     * and the volume is not applied twice.
     */
    fun modifyVolumen(newVol : Float){

        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.progress = (100 * newVol).toInt()
        }
    }
    interface OnFragmentInteractionListener {
        fun checkPause(): Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element : String)
        fun removefromList(element : String)
        fun numOfSounds(): Int
        fun showToastNumMax()

    }

    /**
     * Stores both strings in the arguments Bundle, so onCreate reads them back even when the
     * fragment is created again.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Attention().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

}

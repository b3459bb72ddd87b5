/*
 * A fragment that turns one sound on and off through LoopMediaPlayer, keeps a button icon,
 * background and volume bar in step with that state, and reports each change to a host listener.
 * The host must call initMe with a context that implements OnFragmentInteractionListener before
 * any click or start, because the click handler and startSound use listener with !!. The view
 * callbacks and the host-driven methods (pause, play, stop, playFromFav, modifyVolumen) share the
 * state in playing, sound and initVol. Volume is held as a 0..1 float and shown on the seek bar as
 * 0..100.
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
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * A simple [Fragment] subclass.
 * Use the [Clock.newInstance] factory method to
 * create an instance of this fragment.
 */
class Clock : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * True from startSound or playFromFav until stopSound or stop; onCreateView reads it to pick
     * the icon, background and volume bar visibility.
     */
    var playing = false
    val name = "Clock"
    val icon_playing = R.drawable.clock_on
    val icon_not_playing = R.drawable.clock_off
    val file_sound = R.raw.clock
    val this_layout = R.layout.addons_clock
    val this_color_page = R.color.colorHouse
    /**
     * Last volume in the 0..1 range, kept across stop and start so a new player and a rebuilt seek
     * bar use it; 0.5 shows as progress 50.
     */
    var initVol = 0.5f
    /**
     * Starting is refused once the listener reports more than this many sounds, that is from 10
     * upward.
     */
    val numMaxOfSounds = 9
    var sound: LoopMediaPlayer? = null
    /**
     * Set by stop() so that stopSound skips removefromList once; stopSound clears it again.
     */
    var isFromTab = false
    /**
     * Set in onCreateView and never cleared here; stop and modifyVolumen test it to know whether
     * the lateinit seekBar has been assigned, since reading it unassigned throws.
     */
    var fragmentCreated = false
    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout


    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause(): Boolean
    }

    /**
     * Throws when the context does not implement the listener interface.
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
    ): View {

        // Set before inflation so that later host calls treat the seek bar and button as existing.
        fragmentCreated = true
        //Crear y asignar la vista al fragmento
        val vistaprincipal= inflater!!.inflate(
            this_layout,
            container, false)
        button=vistaprincipal.findViewById(R.id.addonButton)
        seekBar=vistaprincipal.findViewById(R.id.addonVolumen)
        // Draws from the current state, since playFromFav can start playback before this view
        // exists.
        if (!playing) {
            vistaprincipal.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            vistaprincipal.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_not_playing)
            vistaprincipal.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border_outfill)
        } else {
            vistaprincipal.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            vistaprincipal.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_playing)
            vistaprincipal.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border)
        }
        vistaprincipal.findViewById<LinearLayout>(R.id.addonButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!playing){
                        // With 10 sounds already listed, 10 > 9 shows the limit toast instead of
                        // starting.
                        if (listener!!.numOfSounds() > numMaxOfSounds){
                            listener?.showToastNumMax()
                        }else{
                            startSound()
                        }
                    }else{
                        stopSound()
                    }

                }
            })

        //Configuracion de barra de volumen... Ajustando el volumen inicial de la opción
        vistaprincipal.findViewById<SeekBar>(R.id.addonVolumen).setPadding (2,0,2,0)

        // Progress is set in a posted runnable, after the view is attached; initVol 0.5 gives 50.
        vistaprincipal.post ( object :java.lang.Runnable{
            override fun run() {
                vistaprincipal.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        })

        //Se cambia el volumen si se modifica la barra de volumen
        vistaprincipal.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so setProgress calls from modifyVolumen and
                // playFromFavInView arrive with fromUser false and do not loop back here.
                if (fromUser){
                    // Progress 75 gives 0.75 for both channels, which initVol keeps for the next
                    // start.
                    val vol = progress/100f
                    if (sound != null) {
                        sound!!.setVolume(vol, vol)
                    }
                    initVol = vol

                }
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })

        vistaprincipal.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the button with the page colour while it is pressed; UP and CANCEL
                        // remove the tint.
                        v.background.setColorFilter(this@Clock.resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                    }
                    MotionEvent.ACTION_UP ->{
                        v.background.clearColorFilter();
                        v.invalidate();
                    }

                    MotionEvent.ACTION_CANCEL ->{
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }
        })


        return vistaprincipal
    }



    /**
     * Makes a new player at initVol on each call. If the host reports a paused state, the sound is
     * paused right after it starts. The view lookups use safe calls because view can be null.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound,initVol)
        if (sound != null) {
            sound!!.start()
        }
        if (listener!!.checkPause()){
            sound?.pause()
        }

        playing=true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * Stops, resets and releases the player, then restores the idle look and tells the host. The
     * list entry is removed only when the stop did not come through stop().
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if (!isFromTab){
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
     * When the view was never created, only the player is torn down and the listener is not told.
     * Otherwise the call goes through stopSound with isFromTab set, so removefromList is skipped.
     */
    fun stop(){
        if (!fragmentCreated){ //SI EL FRAGMENTO DE ESTE STICKER NO ESTA CREADO TODAVIA
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false

        }else{//SI EL FRAGMENTDE ESTE STICKER YA HA TENIDO LA OPORTUNIDAD DE LLAMARSE
            this.isFromTab = true
            stopSound()

        }

    }

    /**
     * Starts playback without touching any view. Unlike startSound, it does not check the host's
     * pause state.
     */
    fun playFromFav(ctx: Context,vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        if (sound != null) {
            sound!!.start()
        }
        playing=true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs seekBar to be assigned, so it works only after onCreateView; vol 0.3 sets the bar to
     * 30.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }


    /**
     * Applies the volume to a live player. Once the view exists it also moves the bar, with
     * fromUser false, so the change listener does not fire back.
     */
    fun modifyVolumen(newVol:Float){
        initVol=newVol
        sound?.setVolume(newVol,newVol)
        if (fragmentCreated){
            seekBar.setProgress((newVol*100).toInt())
        }

    }


    /**
     * newInstance stores both strings in arguments, and onCreate copies them into param1 and
     * param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Clock().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

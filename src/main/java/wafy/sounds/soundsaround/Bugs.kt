/*
 * Runs one looping ambient sound as a toggle button with a volume slider, and keeps a host
 * activity informed through OnFragmentInteractionListener. A tap on the button calls startSound or
 * stopSound, which create or release the LoopMediaPlayer, switch the icon, background and slider
 * visibility, and notify the host. The fields playing, initVol and sound outlive the view, so
 * onCreateView redraws the button from them. The host can also drive playback without the view
 * through stop, playFromFav and modifyVolumen. initMe must be called first, because startSound and
 * the click handler dereference the listener with !!.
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
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Bugs : Fragment() {

    lateinit var seekBar:SeekBar;
    var sound: LoopMediaPlayer? = null
    lateinit var button: LinearLayout

    var playing = false   //Variable para saber si se está reproduciendo un sonido
    var fragmentCreated = false    //Varaible para saber si se ha creado la vista del fragment
    var isFromTab = false    //Para saber si se reproduce actualmente en esa tab


    //--- VISUALES -----------------------------------------//
    val name = "Bugs"  //Nombre
    val icon_playing = R.drawable.bugs_on          //Imagen de playing
    val icon_not_playing = R.drawable.bugs_off     //Imagen de not playing
    val file_sound = R.raw.bugs                    //Sonido
    val this_layout = R.layout.addons_bugs         //Layout
    val this_color_page = R.color.colorForest      //Color
    /**
     * Volume from 0.0 to 1.0, kept between plays and shown on the slider as a percentage, so 0.5
     * shows as progress 50.
     */
    var initVol = 0.5f
    /**
     * Limit compared with the host's count of playing sounds: with 9 playing, 9 > 9 is false and
     * another may start; with 10 playing, only the toast is shown.
     */
    val numMaxOfSounds = 9


    private var listener: OnFragmentInteractionListener? = null

    private var param1: String? = null
    private var param2: String? = null

    //Asigna el listener a partir del contexto, que debe implementar OnFragmentInteractionListener
    fun initMe(context: Context) {
        // Throws here rather than later, because startSound and the click handler dereference the
        // listener with !! and would fail anyway.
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
        val view = inflater.inflate(this_layout, container, false)

        // This is never set back to false, so after the first inflate, stop and modifyVolumen
        // always take their view-based branch.
        fragmentCreated = true

        button = view.findViewById(R.id.addonButton) as LinearLayout
        seekBar = view.findViewById(R.id.addonVolumen) as SeekBar

        //Si no se está reproduciendo
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border_outfill)

        } else { //Si se está reproduciendo
            view.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            view.findViewById<ImageView>(R.id.addonIcon)
                .setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton)
                .setBackgroundResource(R.drawable.border)

        }

        //-- Programar Listener del botón -------------------------------//
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //---- Si no esta reproduciendose

                if(!playing) {
                    //Miramos el número de elementos que hay reproduciendose
                    if (listener!!.numOfSounds()>numMaxOfSounds){ //Si hay más del máximo no podemos reproducir más
                        listener?.showToastNumMax()
                    }else{ //Si hay menos se reproduce
                        startSound()
                    }

                }else{
                    stopSound()
                }
            }
        })

        //-- Programar el seekbar for the volumen otherwise not percentage volumen
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        //-- LISTENER DEL SEEKBAR (volumen)
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags change the volume. Code-set progress, as from modifyVolumen,
                    // already applied the volume itself and must not run it twice.
                    if (fromUser) {
                        // Progress 73 becomes volume 0.73, applied to both channels and stored for
                        // the next startSound.
                        var vol = progress / 100.0f
                        sound?.setVolume(vol, vol)
                        initVol = vol
                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })


        //-- Programamos el onTouch del boton
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when(event.action){
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the pressed button with the page color until the finger lifts or
                        // the gesture is cancelled.
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP ->{
                        v.background.clearColorFilter()
                        v.invalidate()
                    }

                    MotionEvent.ACTION_CANCEL ->{
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }

                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false
            }
        })

        return view
    }


    fun startSound(){
        // A new player is created on every start. stopSound releases the previous one, and the
        // toggle only calls this while playing is false.
        sound = LoopMediaPlayer.create(context, file_sound,initVol)
        sound?.start()
        // If the host is in a paused state, the sound is prepared and registered but held silent
        // until play() is called.
        if (listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        // The name is added to the host's list, which is what numOfSounds counts against
        // numMaxOfSounds.
        listener?.addtoList(name)
    }

    fun stopSound(){
        sound?.stop();
        // Stop, reset and release must run in this order. After release the old player cannot be
        // reused, so startSound builds a new one.
        sound?.reset();
        sound?.release();
        playing= false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When a stop comes from the host through stop(), the host's list is left alone. The flag
        // lasts for one call only and is cleared right after.
        if (!isFromTab)
            listener?.removefromList(name)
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

    fun stop(){

        //Reset el sonido y paramos
        if (!fragmentCreated){
            sound?.stop();
            sound?.reset();
            sound?.release();
            playing= false
        }else{
            isFromTab = true
            stopSound()
        }

    }

    /**
     * Starts playback without a view and without the checkPause test, using the host's context.
     * The button picks up the state in onCreateView.
     */
    fun playFromFav(ctx: Context,vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound() //Reproduce sonido
        // seekBar is lateinit, so this needs onCreateView to have run first. Volume 0.4 sets
        // progress 40.
        seekBar.progress = (vol*100).toInt() //Cambia el volumen del seekbar
    }


    fun modifyVolumen(newVol:Float){
        initVol  = newVol
        // Setting progress here has fromUser false, so onProgressChanged does not apply the volume
        // a second time.
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated) {
            seekBar.progress = (newVol*100).toInt()
        }
    }

    /**
     * Implemented by the host to track playing sounds, show the shared control and notification,
     * and report the global pause state.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun numOfSounds():Int
        fun checkPause():Boolean
        fun showToastNumMax()
        fun showNotification()
        fun hideNotification()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Bugs.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Bugs().apply {
                // Arguments are stored in a Bundle so that onCreate can read them again when the
                // system recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

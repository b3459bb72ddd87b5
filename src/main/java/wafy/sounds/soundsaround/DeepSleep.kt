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

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * Fragment for one looping sound. playing and initVol live on the fragment, so they outlast the
 * view and are used to rebuild it in onCreateView.
 */
class DeepSleep : Fragment() {

    //Referencia al seekBar
    lateinit var seekBar: SeekBar

    //Referencia al boton
    lateinit var button: LinearLayout

    //Nombre del sonido
    val name = "DeepSleep"

    // Interface de comunicacion fragmento - activity
    private var listener: OnFragmentInteractionListener? = null

    //Variable para chequear si el fragmento ha sido creado
    var fragmentCreated = false

    //Variable para chequear si viene del MediaController
    var isFromTab = false

    //Variable para chequear si esta reproduciendo el sonido
    var playing = false

    //Icono que aparece cuando esta reproduciendo sonido
    val icon_playing =  R.drawable.deep_sleep_on

    //Icono que aparece cuando esta apagado el sonido
    val icon_not_playing = R.drawable.deep_sleep_off

    //Sonido
    val file_sound = R.raw.deep_sleep

    //Layout del fragmento (addon)
    val this_layout  = R.layout.addons_deep_sleep

    //Color de la pagina
    val this_color_page = R.color.colorBineural

    //Valor inicial
    var initVol = 0.5f

    // INSTANCIA DEL LA CLASE PARA MANEJAR LOS SONIDOS
    var sound : LoopMediaPlayer? = null

    // LIMITE DE SONIDOS PERMITIDOS
    val numMaxOfSounds = 9

    // PARAMETROS DEL FRAGMENTO (NO UTILIZADOS)
    private var param1: String? = null
    private var param2: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Absent keys give null, because getString returns null for a missing entry.
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    // FUNCION PARA CREAR EL LAYOUT
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Set before any view exists and never set back to false here. stop() and modifyVolumen
        // rely on it to decide whether the view and seekBar can be touched.
        this.fragmentCreated = true

        // SE INFLA EL LAYOUT CORRESPONDIENTE AL ADDON
        val rootView =inflater.inflate(this_layout, container, false)

        // SE OBTIENE UNA REFERENCIA AL BOTON DEL ADDON
        button = rootView.findViewById<View>(R.id.addonButton) as LinearLayout

        // SE OBTIENE UNA REFERENCIA AL SEEKBAR DEL ADDON
        seekBar = rootView.findViewById<View>(R.id.addonVolumen) as SeekBar

        // SI NO ESTA REPRODUCIENDO EL SONIDO
        if (!playing){
            // The sound may already have been started by playFromFav before this view existed, so
            // the UI is rebuilt from playing rather than assumed off.
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        // ESCUCHA DEL CLICK DEL BOTON
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {

            // SI NO ESTA REPRODUCIENDO
            if (!playing){

                // SI SE SUPERA EL MAXIMO DE SONIDOS PERMITIDOS
                if (listener!!.numOfSounds() > numMaxOfSounds){

                    // SE MUESTRA EL TOAST PARA MOSTRAR EL MAXIMO DE SONIDOS PERMITIDOS
                    listener?.showToastNumMax()
                }
                else{

                    // SE LLAMA LA FUNCION startSound
                    startSound()
                }

            }else{

                // SE LLAMA LA FUNCION stopSound
                stopSound()
            }

        }

        // SE AGREGA UN PADDING EN EL SEEKBAR
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0);

        // SE INICIALIZA EL SEEKBAR
        rootView.post(
            {
                // Posted so it runs after the view is attached. With the default 0.5 the progress
                // becomes 50. A programmatic change arrives with fromUser false, so it does not
                // reset the volume.
                rootView.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        )

        // AGREGA UN LISTENER PARA EL SEEKBAR
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // DETECTA EL CAMBIO DE VOLUMEN EN EL SEEKBAR
            override fun onProgressChanged(seek: SeekBar,
                                           progress: Int, fromUser: Boolean) {

                // CUANDO SE MUEVE EL SEEKBAR
                if (fromUser){

                    // SE CALCULA EL PORCENTAJE
                    val vol = progress.toFloat()/100.toFloat()

                    // SE ACTUALIZA EL VOLUMEN DEL SONIDO
                    sound?.setVolume(vol,vol)

                    // ACTUALIZO EL VALOR DEL VOLUMEN EN LA VARIABLE
                    this@DeepSleep.initVol = vol
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })

        // FUNCIONES PARA ESCUCHAR EL TOUCK DEL BOTON Y ASI CAMBIAR EL COLOR DEL BORDE
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN ->
                    {
                        // overlay with the page color
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        // clear the overlay
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    // Clears the tint when the gesture is cancelled, so it does not stay on the
                    // button.
                    MotionEvent.ACTION_CANCEL -> {
                        // clear the overlay
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                // Returning false lets the click listener still receive the event.
                return false
            }
        })

        // SE RETORNA LA VISTA DEL FRAGMENTO
        return rootView
    }

    // INICIALIZA LA COMUNICACION CON EL ACTIVITY
    fun initMe(context: Context) {
        // Must be called before the button is clicked or startSound runs, because both use
        // listener!! and throw while it is null.
        if (context is OnFragmentInteractionListener) {

            // REFERENCIA AL ACTIVITY PARA LA COMUNICACION
            this.listener = context
        } else {

            // SE LANZA ESTA EXCEPCION SI EL ACTIVITY NO IMPLEMENTA LA INTERFACE QUE SE ESTA UTILIZANDO
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    // FUNCIONES QUE MANEJA EL SONIDO
    fun startSound(){

        // SE CREA EL SONIDO
        sound = LoopMediaPlayer.create(context, file_sound,initVol)

        // SE REPRODUCE EL SONIDO
        sound?.start()

        // If the activity is globally paused, the new sound is started and then paused at once, so
        // it joins the paused state.
        if (listener!!.checkPause()){
            sound?.pause()
        }

        // SE CAMBIA LA VARIABLE DE reproduciendo
        playing = true

        // SE MUESTRA EL SEEKBAR
        this@DeepSleep.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE

        // SE AJUSTA EL ICONO A REPRODUCIENDO
        this@DeepSleep.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)

        // SE LE CAMBIA EL COLOR DE FONDO AL BOTON
        this@DeepSleep.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        // SE MUESTRA EL CONTROL EN EL ACTIVITY
        listener?.showControl()

        // SE MUESTRA LA NOTIFICACION
        listener?.showNotification()

        // SE LLAMA LA FUNCION addtoList DEL ACTIVITY
        listener?.addtoList(name)
    }

    // STOP SOUND
    fun stopSound(){

        // PARA EL SONIDO, LO RESETEA Y LUEGO LO LIBERA
        sound?.stop()
        // The sound reference is kept after release, so pause() and play() still see a non-null
        // value.
        sound?.reset()
        sound?.release()

        // MODIFICA LA VARIABLE DE reproduciendo
        playing = false

        // SE OCULTA EL SEEKBAR
        this@DeepSleep.view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE

        // SE CAMBIA EL ICONO AL DE NO REPRODUCIENDO
        this@DeepSleep.view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)

        // SE LE CAMBIA EL BORDE AL BOTON
        this@DeepSleep.view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // SI NO VIENE DE LA PESTAÑA DEL MEDIACONTROL
        if (!isFromTab){

            // SE LLAMA LA FUNCION removefromList DEL ACTIVITY
            listener?.removefromList(name)
        }

        // SE CAMBIA EL VALOR DE ESTATE
        isFromTab = false

        // SE OCULTA EL CONTROL EN EL ACTIVITY
        listener?.hideControl()

        // SE OCULTA LA NOTIFICACION
        listener?.hideNotification()
    }

    // PAUSE
    fun pause(){
        // Does nothing when no sound has been created.
        sound?.pause()
    }

    // PLAY
    fun play(){
        // Does nothing when no sound has been created.
        sound?.start()
    }

    // FUNCION PARA PARAR EL SONIDO
    fun stop(){

        // SI NO SE HA CREADO EL FRAGMENT
        if (!fragmentCreated){

            // SE PARA Y LIBERA EL SONIDO SIN ACTUALIZAR LA VISTA
            sound?.stop()
            sound?.reset()
            sound?.release()

            // This path makes no listener calls, so the activity list, control and notification
            // are left unchanged.
            playing = false
        }else{

            // SI HA SIDO CREADO EL FRAGMENTO SE LLAMA LA FUNCION STOP SOUND
            isFromTab = true
            // isFromTab makes stopSound skip removefromList, leaving the list to the caller.
            // stopSound then clears the flag, so later button stops remove the entry again.
            stopSound()
        }
    }

    // SE LLAMA CUANDO SE CARGA EL SONIDO DE FAVORITO SIN MOSTRAR EL LAYOUT
    fun playFromFav(ctx: Context, vol: Float){

        // SE INICIALIZA EL VOLUMEN
        initVol = vol

        // SE INICIALIZA EL SONIDO
        sound = LoopMediaPlayer.create(ctx, file_sound,vol)

        // SE REPRODUCE EL SONIDO
        sound?.start()
        // Sets playing without touching the view, so a later onCreateView draws the playing state.
        // It does not check numOfSounds or checkPause.
        playing = true

        Log.d("STAAAAART", "FAAV")

        // SE MUESTRA EL CONTROL EN EL ACTIVITY
        listener?.showControl()

        // SE MUESTRA LA NOTIFICACION
        listener?.showNotification()

        // SE AGREGA AL SONIDO A LA LISTA EN EL ACTIVITY
        listener?.addtoList(name)
    }

    // SE LLAMA CUANDO SE CARGA EL SONIDO DE FAVORITO CARGANDO TAMBIEN EL LAYOUT
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        // seekBar is lateinit, so onCreateView must have run first or this throws. A vol of 0.3
        // becomes progress 30.
        this.seekBar.progress = (vol*100).toInt()
    }

    // MODIFICAR EL VOLUMEN
    fun modifyVolumen(newVol : Float){
        // Stored so a later startSound or a recreated view uses the new volume.
        initVol = newVol
        sound?.setVolume(newVol,newVol)

        // SI EL FRAGMENT HA SIDO CREADO SE ACTUALIZA EL SEEKBAR
        if (fragmentCreated){
            // A programmatic progress change reports fromUser false, so the seekBar listener does
            // not call setVolume again.
            seekBar.progress = (newVol*100).toInt()
        }

    }

    /**
     * The button refuses to start a sound only when numOfSounds() is greater than 9.
     */
    interface OnFragmentInteractionListener {
        fun numOfSounds(): Int
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
        fun checkPause():Boolean
    }

    /**
     * The keys written here match the ones read in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            DeepSleep().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

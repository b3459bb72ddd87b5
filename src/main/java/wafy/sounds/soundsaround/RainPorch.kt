/*
 * A fragment that switches a looping rain sound on and off with a button tap, shows a volume
 * slider only while playing, and reports each change to a host that implements
 * OnFragmentInteractionListener. The host must call initMe before any tap or start, because the
 * click handler and startSound dereference the listener with !!. startSound and stopSound update
 * both the player and the view, then notify the host. The host can also drive the sound without
 * the view through stop, pause, play, playFromFav and modifyVolumen, where fragmentCreated decides
 * whether view updates happen. initVol holds the volume as a 0..1 fraction shared by the slider,
 * player creation and these host calls.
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

class RainPorch : Fragment() {

    private var param1: String ?= null
    private var param2: String ?= null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Decides which icon, background and slider visibility onCreateView restores, and whether a
     * tap starts or stops the sound.
     */
    var playing = false
    var sound : LoopMediaPlayer? = null
    var isFromTab = false
    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar

    val name = "RainPorch"
    val icon_playing = R.drawable.rain_porch_on
    val icon_not_playing = R.drawable.rain_porch_off
    val file_sound = R.raw.rain_porch
    val this_layout = R.layout.addons_rain_porch
    val this_color_page = R.color.colorRain

    /**
     * The slider shows this value times 100, so 0.5 appears as progress 50.
     */
    var initVol :Float = 0.5f
    /**
     * Compared with a strict greater-than, so a start is refused only once the host reports 10 or
     * more sounds.
     */
    val numMaxOfSounds = 9

    /**
     * Set on the first onCreateView and not reset anywhere in this class; stop and modifyVolumen
     * use it to tell whether the view and seekBar exist.
     */
    var fragmentCreated = false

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

        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar  = view.findViewById<SeekBar>(R.id.addonVolumen)

        // Rebuilding the view while the sound runs shows the visible slider and the playing icon
        // instead of the idle look.
        if(!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                if(!playing)
                    // Throws a NullPointerException if initMe was never called.
                    if(listener!!.numOfSounds() > numMaxOfSounds ){
                        listener?.showToastNumMax()
                    }
                    else
                        startSound()
                else
                    stopSound()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // The progress is applied after layout; since fromUser is false here, the change listener
        // does not touch the player.
        view.post(object : Runnable{
            override fun run(){
                view .findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
                // Only drags by the user change the player volume, for example progress 30 gives
                // 0.3 for both channels and is kept in initVol; programmatic updates skip this
                // branch.
                if(fromUser) {
                    val vol = progresValue / 100.0F
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Tint the button while it is pressed
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            // Returning false leaves the event unconsumed, so the click listener on the same
            // button still fires.
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(
                            resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP
                        );
                        v.invalidate();
                    }
                    MotionEvent.ACTION_UP -> {
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter();
                        v.invalidate();
                    }
                    else -> {
                    }
                }
                return false
            }
        })


        return view
    }

    /**
     * Throws a RuntimeException when the given context does not implement the listener interface.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    fun startSound(){
        // A new player is created on each start with the current initVol; if the host reports a
        // paused session, it is started and then paused at once so it stays in step.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if(listener!!.checkPause())
            sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * Stops, resets and releases the player, then restores the idle look of the button.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // When the stop comes from stop(), the name stays in the host's list; the flag is then
        // cleared so the next ordinary stop removes it.
        if(!isFromTab)
            listener?.removefromList(name) //no borrar de la lista si el stop es desde el tab de favoritos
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

        // Without a created view, only the player is torn down, and the host is not notified.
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
     * Starts playback without touching the view and without checking the pause state or the sound
     * limit, so it works before onCreateView has run.
     */
    fun playFromFav(ctx : Context, vol : Float){

        initVol = vol

        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()

        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    /**
     * seekBar is lateinit, so this throws UninitializedPropertyAccessException unless onCreateView
     * ran first.
     */
    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW", "" + vol)
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * The slider is moved only when a view exists; the player, if there is one, gets the new
     * volume on both channels.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol

        sound?.setVolume(newVol, newVol)

        if(fragmentCreated)
            seekBar.progress = (newVol*100).toInt()
    }

    /**
     * Callbacks the host provides for limit checks, the pause state, the playing-sounds list, and
     * the notification and control bar.
     */
    interface OnFragmentInteractionListener{
        fun showToastNumMax()
        fun checkPause() : Boolean
        fun addtoList(element: String)
        fun numOfSounds() : Int
        fun hideNotification()
        fun removefromList(element: String)
        fun showNotification()
        fun showControl()
        fun hideControl()

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment RainPorch.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RainPorch().apply {
                // Both strings are read back into param1 and param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

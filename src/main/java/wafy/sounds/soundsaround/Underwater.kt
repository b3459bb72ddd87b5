/*
 * A fragment that switches one looping ambient sound on and off from a button and sets its volume
 * from a seek bar. It also tells a host, through a listener interface, whenever the sound starts
 * or stops. A context that implements the listener must be passed to initMe before any click or
 * startSound, because those calls dereference the listener with !!. The playing flag, the view's
 * look and the host's list of active names are kept in step by startSound and stopSound. The host
 * can also drive playback directly, with or without a created view, and initVol is the 0–1 volume
 * shared by the player and the seek bar.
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

// Argument keys for the fragment bundle
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [Underwater.OnFragmentInteractionListener] interface
 * to handle interaction events.
 *
 */
class Underwater : Fragment() {
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set to true once onCreateView runs and never cleared here; stop and modifyVolumen use it to
     * tell whether the view and the lateinit seekBar exist.
     */
    var fragmentCreated = false
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set by stop just before stopSound so that the name stays in the host's list, then cleared at
     * the end of every stopSound.
     */
    var isFromTab:Boolean = false
    var playing:Boolean = false
    var sound: LoopMediaPlayer? = null
    val name = "Underwater"
    lateinit var seekBar: SeekBar
    lateinit var button: LinearLayout
    val icon_playing:Int = R.drawable.underwater_on
    val icon_not_playing:Int = R.drawable.underwater_off
    val file_sound = R.raw.underwater
    val this_layout = R.layout.addons_underwater
    val this_color_page = R.color.colorBeach
    /**
     * Volume from 0 to 1; the seek bar shows it multiplied by 100, so 0.5 becomes progress 50.
     */
    var initVol:Float = 0.5f
    /**
     * A click starts the sound only while the host reports at most 9 sounds; with a count of 10 or
     * more it shows the host's toast instead.
     */
    val numMaxOfSounds = 9


    /**
     * Throws if the context does not implement the listener; the listener stays null until this is
     * called.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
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

        fragmentCreated = true
        // attachToRoot is false because the fragment attaches the returned view itself.
        val root = inflater.inflate(this_layout, container, false)
        button = root.findViewById(R.id.addonButton)
        seekBar = root.findViewById(R.id.addonVolumen)


        // The view can be rebuilt while the sound keeps playing, so the icon, background and seek
        // bar visibility are restored from playing here.
        if (!playing){
            root.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            root.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }

        else{
            root.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            root.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)

        }

        root.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (!playing) {
                   if (listener!!.numOfSounds()>numMaxOfSounds){
                       listener?.showToastNumMax()
                   }else{
                       startSound()
                   }


                } else {
                    stopSound()
                }
            }
        })

        root.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)


        // The progress is set from a posted runnable, so it is applied after onCreateView returns
        // rather than during inflation.
        root.post(object : Runnable {
            override fun run() {
                root.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        root.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seek: SeekBar,
                progresValue: Int,
                fromUser: Boolean
            ) {
                // Only user drags change the volume, so setting progress from code (the posted
                // runnable, modifyVolumen) does not feed back here; a drag to 35 gives a volume of
                // 0.35.
                if (fromUser){
                    val vol = progresValue/100.0f
                    sound?.setVolume(vol, vol)
                    initVol = vol}
            }

            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }
        })


        root.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Tints the button while it is pressed and clears the tint on release or cancel;
                // returning false lets the click listener still receive the event.
                when (event.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        v.getBackground()
                            .setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP ->{

                        // Restore the drawable without the filter.
                        v.getBackground().clearColorFilter()

                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL ->{
                        v.getBackground().clearColorFilter()

                        v.invalidate()
                    }
                }
                return false
            }
        })

        return root
    }




    fun startSound(){
        // A new player is created at the current initVol on every start.
        sound = LoopMediaPlayer.create(context, file_sound,initVol)
        sound?.start()

        // If the host reports a global pause, the new sound is paused right after it starts so
        // that it matches the other sounds.
        if (listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
        // Safe calls on view, because this can run while no view exists.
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
     * Before a view has been created, this only releases the player and clears playing, with no UI
     * or listener calls; otherwise it marks isFromTab and runs the full stopSound, which keeps the
     * name in the host's list.
     */
    fun stop(){
        if (!fragmentCreated){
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
     * Starts playback using the passed ctx instead of the fragment's context, with no view updates
     * and no checkPause check.
     */
    fun playFromFav(ctx:Context, vol:Float){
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
     * Needs the view to have been created, because seekBar is lateinit and is written after
     * startSound.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()

    }

    /**
     * The seek bar is updated only when fragmentCreated is true, since seekBar is uninitialized
     * before onCreateView.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }
    }



    /**
     * The host tracks active sounds by name through addtoList and removefromList, reports their
     * count for the limit check and reports whether playback is globally paused.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds():Int
        fun showToastNumMax()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun checkPause():Boolean
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Underwater.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Underwater().apply {
                // The parameters are stored in the arguments bundle and read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

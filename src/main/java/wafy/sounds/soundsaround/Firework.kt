/*
 * Toggles a looping firework sound from a button and reports each start and stop to the hosting
 * activity through OnFragmentInteractionListener. Playback state lives in playing, initVol and
 * sound, which the view callbacks and the host-facing methods (pause, play, stop, playFromFav,
 * modifyVolumen) all read and write. The host may call those methods before any view exists, so
 * fragmentCreated marks whether onCreateView has run and the lateinit views are set. initMe must
 * be called before the button is tapped or startSound runs, because both dereference listener with
 * !!.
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
 * A simple [Fragment] subclass.
 * Use the [Firework.newInstance] factory method to
 * create an instance of this fragment.
 */

private const val ARG_PARAM1 = "param1"
/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM2 = "param2"


class Firework : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: Firework.OnFragmentInteractionListener? = null
    /**
     * Chooses the icon, background and seek bar visibility in onCreateView, and whether a button
     * tap starts or stops the sound.
     */
    var playing = false
    /**
     * Set in onCreateView and never cleared here. stop and modifyVolumen check it before touching
     * view fields.
     */
    var fragmentCreated = false
    /**
     * Set only by stop() so that stopSound skips removefromList. stopSound resets it after each
     * call.
     */
    var isFromTab = false
    val name = "Firework"
    val icon_playing = R.drawable.firework_on
    val icon_not_playing = R.drawable.firework_off
    val file_sound = R.raw.firework
    val this_layout = R.layout.addons_firework
    val this_color_page = R.color.colorStreet
    /**
     * Volume from 0 to 1, shown on the seek bar as initVol*100, so 0.5 gives progress 50.
     */
    var initVol = 0.5f
    val numMaxOfSounds = 9
    lateinit var seekBar: SeekBar
    lateinit var button : LinearLayout
    var sound: LoopMediaPlayer? = null

    /**
     * Throws RuntimeException when the context does not implement the listener, and leaves
     * listener unchanged in that case.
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated=true
        val root = inflater.inflate(this_layout, container, false)
        button = root.findViewById(R.id.addonButton) as LinearLayout
        seekBar = root.findViewById(R.id.addonVolumen) as SeekBar
        // Restores the button state from playing, because the view can be inflated again while a
        // sound is still running.
        if(!playing) {
            root.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            root.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)


        }else{
            root.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            root.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            root.findViewById<LinearLayout >(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        root.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if (!playing) {

                // The tap starts only when numOfSounds() is 9 or fewer. At 10 or more, a toast is
                // shown instead.
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                } else  {
                    startSound()
                }

            } else {
                stopSound()
            }
        }

        /** Volumen stuff**/
        root.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)//avoid change on extremes of seekbar

        // Posting runs the assignment after the view is attached, using whatever initVol holds at
        // that moment.
        root.post(object : Runnable {//init seekbar position
            override fun run() {
                root.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        root.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so progress set from code (the post
                // above, modifyVolumen, playFromFavInView) does not feed back into the player. A
                // progress of 37 becomes a volume of 0.37.
                if(fromUser){
                    val newVolumen = progress/100f
                    sound?.setVolume(newVolumen,newVolumen)
                    initVol = newVolumen
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        /**for change color of button click**/
        root.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        v.getBackground().setColorFilter(resources.getColor(this_color_page),PorterDuff.Mode.SRC_ATOP)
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
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false

            }
        })

        return root
    }


    /**
     * Creates a new player at initVol on every call. If the host reports a global pause, the
     * player is started and then paused at once, so it joins the paused state. Views are updated
     * only if they exist, then the host is told to show its controls and list this sound.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(getContext(), file_sound,initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE//active volumen seekbar
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)//icon on
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)//background button

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }



    /**
     * Stops and releases the player and resets the button. The name is removed from the host list
     * unless the call came through stop().
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false


        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE//hide volumen seekbar
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)//icon off
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)//background button

        if(!isFromTab){
            listener?.removefromList(name)
        }
        isFromTab=false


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
     * Host-side stop. With no view yet, it releases the player quietly without calling the
     * listener. Otherwise it goes through stopSound with isFromTab set, so the host list is left
     * unchanged.
     */
    fun stop(){
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false

        }else {
            isFromTab=true
            stopSound()
        }
    }

    /**
     * Starts playback from the given context without touching views or checking checkPause. This
     * makes it usable before onCreateView.
     */
    fun playFromFav(ctx:Context,vol : Float){
        initVol=vol

        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs the view to exist, since seekBar is lateinit. initVol is set first so startSound
     * creates the player at vol.
     */
    fun playFromFavInView(vol : Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol=vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * The fragmentCreated check keeps an uninitialised seekBar from being read, which would throw
     * UninitializedPropertyAccessException.
     */
    fun modifyVolumen(newVol : Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }

    }




    /**
     * Contract the host implements. numOfSounds is compared with numMaxOfSounds, and checkPause
     * decides whether a new sound starts paused.
     */
    interface OnFragmentInteractionListener {
        fun showNotification()
        fun hideNotification()
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds() : Int
        fun showToastNumMax()
        fun checkPause() : Boolean
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Firework.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Firework().apply {
                // These arguments are read back into param1 and param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

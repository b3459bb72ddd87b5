/*
 * Shows one looping ambient sound as a toggle button with a volume bar, and lets favourites or
 * tabs drive the same object before its view exists. The host Context must implement
 * OnFragmentInteractionListener and be passed to initMe first, since startSound and the click
 * handler use listener!!. Starting creates a LoopMediaPlayer at initVol and reports control,
 * notification and list entry to the host; stopping releases the player and reverses those
 * reports. The playing, initVol and fragmentCreated fields carry state from the headless calls
 * into onCreateView, which draws the button from them.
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

class WindchimeBamboo : Fragment() {

    /**
     * Key passed to addtoList and removefromList, so the host's list entry is this exact string.
     */
    val name = "WindchimeBamboo"
    val icon_playing = R.drawable.windchime_bamboo_on
    val icon_not_playing = R.drawable.windchime_off
    val file_sound = R.raw.windchime_bamboo
    val this_layout = R.layout.addons_windchime_bamboo
    val this_color_page = R.color.colorAsia


    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    lateinit var button: LinearLayout
    var sound: LoopMediaPlayer? = null
    lateinit var seekBar: SeekBar

    /**
     * Decides the icon, background and seek bar visibility that onCreateView draws, so every start
     * and stop path updates it.
     */
    var playing: Boolean = false
    /**
     * Volume from 0 to 1, shown on the seek bar as 0 to 100; for example, 0.5 appears as progress
     * 50.
     */
    var initVol = 0.5f
    val numMaxOfSounds = 9
    /**
     * Set by onCreateView and never cleared here; stop and modifyVolumen check it before touching
     * view fields.
     */
    var fragmentCreated = false
    /**
     * Set by stop just before stopSound so the host list entry is not removed; stopSound clears it
     * again.
     */
    var isFromTab = false

    /**
     * Throws RuntimeException if the context does not implement the interface.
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)


        if (!playing){

            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {

            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing){

                // With numMaxOfSounds at 9, a host count of 9 still starts this sound, while a
                // count of 10 shows the toast instead.
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                } else{
                    startSound()
                }
            } else {
                stopSound()
            }
        }


        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0);


        // Applied in a posted runnable, after the view is laid out, from the current initVol.
        view.post{
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{

            override fun onProgressChanged(seekBar: SeekBar?, progess: Int, fromUser: Boolean) {
                // Progress set from code by modifyVolumen or playFromFavInView arrives with
                // fromUser false, so it does not set the player's volume again.
                if (fromUser) {
                    // Progress 73 gives a volume of 0.73 for both channels.
                    val volumen = progess / 100.toFloat()
                    sound?.setVolume(volumen, volumen)
                    initVol = volumen
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })


        // Tint the button with the page colour while it is pressed
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { button, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {button.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                    button.invalidate()

                }
                MotionEvent.ACTION_UP -> {button.background.clearColorFilter(); button.invalidate()}
                MotionEvent.ACTION_CANCEL -> {button.background.clearColorFilter(); button.invalidate()}
            }

            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the tint.
            false
        }
        return view
    }

    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        // When the host reports a pause, the player is started and paused at once, so it stays
        // silent until play() is called.
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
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
     * Before any view exists, only the player is torn down and playing is cleared, with no host
     * calls. Once the view has been created, stopSound runs with isFromTab set.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else{
            isFromTab = true
            stopSound()
        }
    }


    /**
     * Uses the given Context, skips the pause check and touches no views. onCreateView later draws
     * from playing and initVol.
     */
    fun playFromFav(ctx:Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }


    /**
     * Needs onCreateView to have run, because seekBar is lateinit.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        // seekBar is lateinit, so it is only touched after the view has been created.
        if(fragmentCreated) {
            seekBar.progress = ((newVol*100)).toInt()
        }
    }



    /**
     * The checkPause result decides whether a new player is paused right away. The numOfSounds
     * result is compared with numMaxOfSounds before a click starts playback.
     */
    interface OnFragmentInteractionListener {
        fun checkPause():Boolean
        fun numOfSounds():Int
        fun showToastNumMax()
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)

        fun showNotification()
        fun hideNotification()

    }

    companion object {
        /**
         * Stores both strings in arguments, which onCreate reads back into param1 and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                WindchimeBamboo().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

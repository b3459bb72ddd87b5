/*
 * Toggles one looping sound on and off and mirrors its state in an icon, a button background and a
 * volume seek bar. It tells a host implementing OnFragmentInteractionListener when startSound,
 * stopSound or playFromFav runs. initMe must be called with that host before the button is tapped,
 * because the click and start paths dereference listener with !!. The host can also drive the
 * sound without any view through playFromFav, pause, play, stop and modifyVolumen. fragmentCreated
 * tells those methods whether the view and the lateinit seekBar exist, and initVol carries the
 * volume between the seek bar, the player and later restarts.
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
 * Use the [RainThunderLight.newInstance] factory method to
 * create an instance of this fragment.
 */
class RainThunderLight : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    val name: String = "RainThunderLight"
    val icon_playing: Int = R.drawable.rain_thunder_light_on
    val icon_not_playing: Int = R.drawable.rain_thunder_light_off
    val file_sound: Int = R.raw.rain_thunder_light
    val this_layout: Int = R.layout.addons_rain_thunder_light
    val this_color_page: Int = R.color.colorRain

    /**
     * Null until the first start. Each start replaces it with a new player built at initVol.
     */
    var sound: LoopMediaPlayer? = null
    var playing: Boolean = false
    lateinit var button: LinearLayout
    lateinit var seekBar : SeekBar
    /**
     * Set by stop() just before stopSound, so a stop requested by the host skips removefromList.
     * stopSound resets it to false afterwards.
     */
    var isFromTab = false
    /**
     * Volume in the range 0 to 1; the seek bar shows it as a percentage, so 0.5 becomes progress
     * 50.
     */
    var initVol = 0.5f
    var fragmentCreated = false
    /**
     * The click handler refuses only when the host count is greater than this value. A count of 9
     * still starts, and a count of 10 shows the toast.
     */
    val numMaxOfSounds: Int = 9


    //CONFIG FRAGMENT

    fun initMe(ctx: Context){
        // Stores the host as the listener, or fails at once if the context does not implement the
        // interface.
        if (ctx is OnFragmentInteractionListener) {
            listener = ctx
        } else {
            throw RuntimeException(ctx.toString() + " must implement OnFragmentInteractionListener")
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
        // Set before inflation and never cleared here. Later calls therefore treat seekBar as
        // initialised once any view has been created.
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)




        // The playing flag lives on the fragment, not the view, so a recreated view is redrawn to
        // match a sound that is already running.
        if(!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                if(!playing){
                    if(listener!!.numOfSounds()>numMaxOfSounds){
                        listener?.showToastNumMax()
                    }else {
                        startSound()
                    }
                }else{
                    stopSound()
                }
            }

        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Deferred until the view is laid out, then restores the stored volume; for example, 0.5
        // gives 50.
        view.post(object: Runnable{
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the player. Progress set in code by modifyVolumen or
                // playFromFavInView does not feed back into setVolume.
                if(fromUser) {
                    val setVol: Float = progress / 100f
                    sound?.setVolume(setVol, setVol)
                    initVol = setVol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(buttonView: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the background with the page colour while pressed. Returning false
                        // below lets the click listener still receive the tap.
                        buttonView.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        buttonView.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        buttonView.background.clearColorFilter()
                        buttonView.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL ->{
                        buttonView.background.clearColorFilter()
                        buttonView.invalidate()
                    }
                }
                return false;
            }
        })


        return view
    }

    fun startSound(){
        // Uses the fragment's context, so this path expects the fragment to be attached.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // If the host is in a paused state, the new player is paused straight away and stays
        // silent until play() is called.
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true

        // Safe calls let this run when no view exists; only the UI update is skipped.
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

        // Removes the name only for a stop that did not come from stop(). The host is expected to
        // manage its own list in that case.
        if(!isFromTab) {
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

    fun stop(){
        // Without a created view, only the player is torn down. There are no UI changes and no
        // host callbacks.
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
        playing = false
        }else {
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts a sound without any view and without checking checkPause. It takes an explicit
     * context because the fragment may not be attached yet.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create( ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }

    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        // startSound already uses the new initVol. The progress line below only syncs the bar and
        // requires onCreateView to have run.
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        // Skips the seek bar when no view has ever been created, because seekBar would still be
        // uninitialised.
        if(fragmentCreated) {
            seekBar.progress = (newVol * 100).toInt()
        }
    }



    /**
     * Callbacks the host must provide. numOfSounds feeds the limit check, and checkPause decides
     * whether a newly started sound begins paused.
     */
    interface OnFragmentInteractionListener{
        fun checkPause() : Boolean
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showControl()
        fun hideControl()
        fun numOfSounds() : Int
        fun showToastNumMax()

    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment RainThunderLight.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                RainThunderLight().apply {
                    // onCreate reads these back into param1 and param2.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

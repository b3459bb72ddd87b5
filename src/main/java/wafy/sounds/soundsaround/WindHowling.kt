/*
 * Plays one looping sound on and off and shows whether it is playing through an icon, a border and
 * a volume slider, reporting each start and stop to a host listener. The host must be bound with
 * initMe before any start path runs, because startSound and the click handler dereference the
 * listener with !!. The fields carry shared state: playing decides how a newly created view is
 * drawn, initVol carries the volume across view recreation and favourite playback, and
 * fragmentCreated tells stop and modifyVolumen whether view work is possible. stop sets isFromTab
 * just before stopSound, so the name stays in the host list.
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
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WindHowling : Fragment() {
    /**
     * Assigned only in onCreateView, so playFromFavInView, which reads seekBar, throws if it runs
     * before the view exists.
     */
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set true in onCreateView and never cleared here; stop and modifyVolumen branch on it.
     */
    var fragmentCreated = false
    var sound: LoopMediaPlayer? = null
    /**
     * One-shot flag: stop sets it so stopSound skips removefromList, and stopSound clears it again
     * afterwards.
     */
    var isFromTab = false

    private var param1: String? = null
    private var param2: String? = null
    var playing = false

    val name = "WindHowling"
    val icon_playing = R.drawable.wind_howling_on
    val icon_not_playing = R.drawable.wind_howling_off
    val file_sound = R.raw.wind_howling
    val this_layout = R.layout.addons_wind_howling
    val this_color_page = R.color.colorWind

    /**
     * Volume from 0 to 1, mapped to slider progress by multiplying by 100, so 0.5 becomes progress
     * 50.
     */
    var initVol = 0.5f

    /**
     * The click check uses >, so a new sound is refused only when the host reports 10 or more;
     * with exactly 9 it still starts.
     */
    val numMaxOfSounds = 9

    /**
     * Throws if the context lacks the interface, so a wrong host fails here rather than on the
     * first click.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement OnFragmentInteractionListener"
            )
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
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)
        // Redraws from playing because the view can be recreated while the player keeps looping.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{
            if(!playing){

                if(listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    startSound()
                }
            }else{
                stopSound()
            }
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Posted so the progress is applied after layout; this change is not from the user, so the
        // listener below leaves the volume alone.
        view.post {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
        }

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags change the volume; programmatic progress changes from post,
                // playFromFavInView and modifyVolumen are ignored here. For example, progress 75
                // gives volume 0.75 for both channels.
                if (fromUser) {
                    val volume = progress / 100f
                    sound?.setVolume(volume, volume)
                    initVol = volume
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) { }
            override fun onStopTrackingTouch(seekBar: SeekBar?) { }
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Tints the background with the page colour while pressed and clears it on release
                // or cancel.
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(
                            resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP
                        )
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
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }
        })

        return view
    }




    /**
     * Creates a new player at initVol on each call. If the host reports a pause, the player starts
     * and is paused at once so it matches the others, and play resumes it later. View updates use
     * safe calls, so they are skipped when there is no view.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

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

    /**
     * Stops, resets and releases the player, then hides control and notification whatever
     * isFromTab was.
     */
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
     * Without a created view, only the player is released and the host is not told; otherwise the
     * call goes through stopSound with isFromTab set.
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
     * Starts without touching views, the pause check or the sound cap; initVol is kept so a later
     * onCreateView places the slider at vol.
     */
    fun playFromFav(ctx: Context, vol: Float){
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
     * Sets initVol before startSound so the player starts at vol, then moves the slider itself
     * because the listener ignores programmatic changes.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }
    /**
     * Updates the stored and live volume, and touches the slider only once a view has been
     * created.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated){
            seekBar.progress = (newVol * 100).toInt()
        }
    }

    /**
     * The fragment reports its name through addtoList and removefromList, asks numOfSounds before
     * starting and asks checkPause right after starting.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause() : Boolean
        fun showNotification()
        fun hideNotification()
        fun numOfSounds(): Int
        fun showToastNumMax()
    }

    /**
     * Stores both strings in arguments, which onCreate reads back into param1 and param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WindHowling().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

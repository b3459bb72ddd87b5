/*
 * Plays one looping seagull sound and keeps its on-screen toggle, volume bar and the host activity
 * in step with it. The fields playing, initVol and sound hold the state, so the host can start,
 * stop or change the volume through playFromFav, stop and modifyVolumen even before onCreateView
 * has built the view. Every start or stop also tells the host through
 * OnFragmentInteractionListener so it can update its control bar, notification and list of active
 * sounds. initMe must run with a context that implements the listener before any button click or
 * startSound, because both use listener with !!.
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


class Seagulls : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null


    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Seagulls().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Binds the host as listener, or throws RuntimeException if the given context does not
     * implement OnFragmentInteractionListener.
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

    /**
     * Volume from 0 to 1, which the seek bar shows from 0 to 100; for example, 0.5 shows as
     * progress 50.
     */
    var initVol: Float = 0.5f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // stop and modifyVolumen read this flag to know the view exists and the lateinit seekBar
        // may be touched.
        fragmentCreated = true

        val rootView = inflater.inflate(this_layout, container, false)

        button = rootView.findViewById(R.id.addonButton)
        seekBar = rootView.findViewById(R.id.addonVolumen)

        // The view is built to match playing, so a sound started earlier through playFromFav shows
        // as active.
        if(!playing){
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }

        else{
            rootView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            rootView.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            rootView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing){
                // The check is strictly greater than 9, so a start is refused only when the host
                // reports 10 or more sounds. With 9 already running, a tenth may start.
                if(listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }
                else {
                    startSound()
                }
            }
            else{
                stopSound()
            }
        }


        // Seek bar
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Posted so the saved volume is applied only after layout.
        rootView.post { rootView.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())  }
        rootView.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress:Int, fromUser:Boolean) {
                // Only user drags set the volume here. Progress set in code by modifyVolumen or
                // playFromFavInView does not pass this check, so the volume is not applied twice.
                // A drag to 73 gives 0.73 on both channels.
                if(fromUser){
                    var myNum=progress.toFloat()
                    myNum = myNum/100f
                    sound?.setVolume(myNum,myNum)
                    initVol = myNum
                }
            }
            override fun onStartTrackingTouch(seekbar: SeekBar) {}
            override fun onStopTrackingTouch(seekbar: SeekBar) {}
        })


        // Tint the button background while it is pressed
        rootView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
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
                    else -> {}
                }
                // Returning false leaves the event unconsumed, so the click listener still toggles
                // the sound.
                return false
            }
        })

        return rootView
    }

    /**
     * Null until the first start.
     */
    var sound:LoopMediaPlayer?= null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    var playing = false
    val name = "Seagulls"
    val icon_playing = R.drawable.seagulls_on
    val icon_not_playing = R.drawable.seagulls_off
    val file_sound = R.raw.seagulls
    val this_layout = R.layout.addons_seagulls
    val this_color_page= R.color.colorBeach
    var fragmentCreated = false
    /**
     * One-shot flag set by stop() so stopSound skips removefromList, then cleared.
     */
    var isFromTab = false
    val numMaxOfSounds = 9


    /**
     * Makes a fresh player at initVol on each start, pauses it at once if the host is in its
     * global pause, and then updates the view if there is one. The host is told last.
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
     * Stops, resets and releases the player in that order, then turns the view back to its off
     * state.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if(!isFromTab){listener?.removefromList(name)}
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
     * If no view was ever created, it only releases the player, so no UI is updated and the host
     * gets no callbacks. Otherwise it runs the full stopSound path with isFromTab set, so the
     * host's list is not changed.
     */
    fun stop(){
        if(!fragmentCreated){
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
     * Starts playback with the given context and volume without a pause check or any view update,
     * then tells the host.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * seekBar is lateinit, so this needs onCreateView to have run first.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    /**
     * Stores the volume and applies it to any player. The seek bar is moved only once the view
     * exists; for example, 0.3 sets progress 30.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated) {
            seekBar.setProgress((newVol * 100).toInt())
        }
    }




    /**
     * Callbacks the host gives to count, list and show active sounds and to report the global
     * pause state.
     */
    interface OnFragmentInteractionListener {
        fun numOfSounds(): Int
        fun showControl()
        fun hideControl()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
    }



}

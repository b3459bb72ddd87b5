/*
 * A fragment that toggles one looping ambient sound: tapping the button starts a LoopMediaPlayer
 * at the stored volume, or stops and releases it if one is playing. The seek bar maps progress
 * 0..100 onto volume 0.0..1.0. A host listener, set through initMe, reports the current sound
 * count and pause state and is told to show or hide controls and notifications and to add or
 * remove this sound's name. The playing, initVol and sound fields live on the fragment rather than
 * the view, so a recreated view shows the current state again.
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

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [Coyote.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Coyote : Fragment() {


    /**
     * Set to true in onCreateView and never reset here. stop and modifyVolumen read it to decide
     * whether the views can be touched.
     */
    var fragmentCreated = false;
    /**
     * stop sets this just before calling stopSound so that the name stays in the listener's list.
     * stopSound clears it afterwards.
     */
    var isFromTab = false
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer? = null

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    var playing = false
    val name = "Coyote"

    val icon_playing =  R.drawable.coyote_on
    val icon_not_playing = R.drawable.coyote_off
    val file_sound = R.raw.coyote
    val this_layout: Int = R.layout.addons_coyote
    val this_color_page  = R.color.colorForest
    /**
     * Volume from 0.0 to 1.0 used for the next player and for the seek bar, so 0.5 shows as
     * progress 50.
     */
    var initVol = 0.5f
    /**
     * With the strict comparison in the click handler, a start is allowed while the listener
     * reports 9 sounds and refused with a toast at 10 or more.
     */
    val numMaxOfSounds = 9

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val v = inflater.inflate(this_layout, container, false)

        button = v.findViewById(R.id.addonButton)
        seekBar = v.findViewById(R.id.addonVolumen)


        // Redraws the bar, icon and border from playing, so a view rebuilt while the sound runs
        // appears active.
        if(!playing) {
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{

            v.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener { view ->
            if(!playing){
                // listener is dereferenced with !!, so initMe must have run before the button is
                // tapped.
                if (listener!!.numOfSounds() > numMaxOfSounds) {
                    listener?.showToastNumMax()
                }else {
                    startSound()
                }
            }else{
                stopSound()
            }
        }
        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // The progress is set after layout through post, and initVol is scaled by 100, so 0.5
        // becomes 50.
        v.post(Runnable {
            v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        })
        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, storedProgress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume. Progress set from code here or in
                // playFromFavInView and modifyVolumen is not fed back. For example, progress 75
                // gives 0.75 on both channels and is stored in initVol.
                if(fromUser) {
                    var progress1 = storedProgress.toFloat() / 100f
                    sound?.setVolume(progress1, progress1)
                    initVol = progress1
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Tints the background with the page colour while the button is pressed and clears the
        // tint on up or cancel. Returning false lets the click listener still get the event.
        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {

                        v!!.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v!!.invalidate() }
                    MotionEvent.ACTION_UP ->{

                        v!!.background.clearColorFilter()
                        v!!.invalidate()}
                    MotionEvent.ACTION_CANCEL -> {

                        v!!.background.clearColorFilter()
                        v!!.invalidate()}
                }
                return false
            }
        })
        return v
    }

    fun startSound(){
        // A new player is created on every start. If the listener reports a paused state, the
        // player is started and then paused at once so that play can resume it later.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true

        // Each view update is skipped when the fragment has no view, while playing and the
        // listener calls still take effect.
        view?.let { view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE }

        view?.let {
            view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing) }

        view?.let { view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border) }
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }
    /**
     * Stops, resets and releases the player but keeps the reference in sound.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.let { view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE }

        view?.let {
            view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing) }

        view?.let { view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill) }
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
     * Before any view exists, this only releases the player and clears playing, with no listener
     * calls. Once the view has been created, it goes through stopSound with isFromTab set.
     */
    fun stop(){
        if (!fragmentCreated) {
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
     * Starts playback without a view, without checking the sound limit or the pause state, and
     * uses the context it is given.
     */
    fun playFromFav(ctx: Context,vol: Float){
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
        seekBar.progress = (vol*100).toInt()
    }

    /**
     * Only touches the seek bar once the view has been created. The new volume is kept in initVol
     * either way.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }

    }

    /**
     * Takes the host as the listener. Any context that does not implement the interface causes a
     * RuntimeException.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {

        fun numOfSounds():Int
        fun checkPause():Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element:String)
        fun removefromList(element:String)
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Coyote.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Coyote().apply {
                // These two strings are read back into param1 and param2 in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)

                }
            }
    }
}

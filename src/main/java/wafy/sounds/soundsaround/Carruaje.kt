/*
 * A fragment that switches one looping sound on and off: tapping its button starts or stops a
 * LoopMediaPlayer, and a seek bar sets that player's volume. The host must implement
 * OnFragmentInteractionListener and be passed to initMe before any start, because the click
 * handler and startSound dereference the listener. The state shared by the view and by outside
 * callers is held in playing, initVol and sound. onCreateView rebuilds its widgets from that
 * state, so the sound can be started or stopped through playFromFav or stop without any view.
 * fragmentCreated records that a view was inflated, and stop and modifyVolumen use it to decide
 * whether to touch widgets.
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
 * Use the [Carruaje.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Carruaje : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var  button: LinearLayout
    lateinit var seekBar: SeekBar
    var sound: LoopMediaPlayer? = null
    var playing: Boolean = false
    var fragmentCreated: Boolean = false
    val name: String = "Carruaje"
    val icon_playing: Int = R.drawable.carruaje_on
    val icon_not_playing: Int = R.drawable.carruaje_off
    val file_sound: Int = R.raw.carruaje
    val this_layout: Int = R.layout.addons_carruaje
    val this_color_page: Int = R.color.colorStreet
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Volume is kept in the range 0..1, while seek bar progress runs 0..100, so 0.5 shows as
     * progress 50.
     */
    var initVol = .5f

    /**
     * The check below is a strict greater-than. If the host reports 9 sounds, another one still
     * starts; the toast appears only once the host reports 10 or more.
     */
    val numMaxOfSounds: Int = 9

    private var isFromTab: Boolean =false
    /**
     * Throws a RuntimeException when the context does not implement the callback interface.
     */
    fun initMe(context: Context){

        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * When true, the next stopSound skips removefromList; stopSound then clears the flag again.
     */
    fun isFromTab (): Boolean { return isFromTab }
    fun setFromTab(bool: Boolean) {isFromTab = bool}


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

        fragmentCreated = true

        var root: View = inflater!!.inflate(this_layout,container,false)

        button = root!!.findViewById(R.id.addonButton)
        seekBar = root!!.findViewById(R.id.addonVolumen)
        // The widgets mirror playing, so a sound started before the view existed is shown as
        // active.
        if(!playing) {
            (root!!.findViewById<SeekBar>(R.id.addonVolumen)).visibility = View.INVISIBLE
            (root!!.findViewById<ImageView>(R.id.addonIcon)).setImageResource(icon_not_playing)
            (root!!.findViewById<LinearLayout>(R.id.addonButton)).setBackgroundResource(R.drawable.border_outfill)
        }
        else {
            (root!!.findViewById<SeekBar>(R.id.addonVolumen)).visibility = View.VISIBLE
            (root!!.findViewById<ImageView>(R.id.addonIcon)).setImageResource(icon_playing)
            (root!!.findViewById<LinearLayout>(R.id.addonButton)).setBackgroundResource(R.drawable.border)
        }

        root!!.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener{
            if(!playing ){
                if( listener!!.numOfSounds() > numMaxOfSounds)
                    listener?.showToastNumMax()
                else
                        startSound()
            }
            else
                stopSound()
        }
        root!!.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Progress is set in a posted runnable, so it runs after this method returns. Because
        // fromUser is false for this change, the change listener does not reapply the volume.
        root!!.post(object: Runnable{
            override fun run() {
                    (root!!.findViewById<SeekBar>(R.id.addonVolumen)).progress = (initVol *100).toInt()
            }
        })

        (root!!.findViewById<SeekBar>(R.id.addonVolumen)).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume; programmatic progress updates do not
                // feed back into it. For example, progress 73 gives 0.73 on both channels and is
                // stored as initVol.
                if(fromUser){
                    var p = (progress.toFloat() / 100).toFloat()
                    if (sound != null) {
                        sound!!.setVolume(p, p)
                    }
                    initVol = p
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Tint the button with the page colour while it is pressed
        root!!.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { v, e ->
            when (e.getAction()) {
                // Tints the background with the page colour while it is pressed; up and cancel
                // remove the tint.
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


            }

            // Returning false leaves the event unconsumed, so the click listener still fires.
            false
        }

        return root
    }

    /**
     * Creates a new player on every call. If the host reports a global pause, the player is
     * started and then paused at once, but it is still marked as playing and added to the host's
     * list.
     */
    fun startSound() {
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
     * Stops, resets and releases the player, then reports the removal to the host unless a
     * tab-driven stop asked to skip that.
     */
    fun stopSound() {

        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab)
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

    /**
     * With no inflated view, the player is released quietly and the host is not told. Otherwise
     * the call goes through stopSound with isFromTab set, so the host's list is left unchanged.
     */
    fun stop(){

        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
        else{
            setFromTab(true)
            stopSound()
        }

    }

    /**
     * Starts playback without any view and without the pause check or the count limit that
     * startSound and the click handler apply.
     */
    fun playFromFav(ctx: Context, vol: Float) {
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
     * Needs an inflated view, because seekBar is lateinit. The progress set here is not marked
     * fromUser, so it does not trigger another volume change.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol *100).toInt()
    }

    /**
     * Applies the volume to any live player and keeps it in initVol for later starts. The seek bar
     * is updated only once a view has been created.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        if (sound != null) {
            sound!!.setVolume(newVol, newVol)
        }
        if(fragmentCreated)
            seekBar.progress = (newVol *100).toInt()
    }


    /**
     * Host callbacks. The fragment's name string is the key passed to addtoList and
     * removefromList.
     */
    interface OnFragmentInteractionListener {
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean

    }


    /**
     * The arguments stored here are read back into param1 and param2 in onCreate.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Carruaje.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Carruaje().also {
                    val args = Bundle()
                    args.putString(ARG_PARAM1, param1)
                    args.putString(ARG_PARAM2, param2)
                    it.setArguments(args)
                }
    }
}

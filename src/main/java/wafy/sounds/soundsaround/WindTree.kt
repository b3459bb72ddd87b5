/*
 * Plays one looping ambient sound and toggles it from a button, showing the on or off state
 * through the button's background, an icon and a volume seek bar. The host context passed to
 * initMe must implement the nested listener. The fragment reports each start and stop to it by
 * adding or removing its name from a list and by showing or hiding the control and notification,
 * and it asks the listener for the current sound count and pause state. A sound can also be
 * started or stopped from outside before the view exists, so playing and initVol carry that state
 * into onCreateView. Volume is kept as a 0..1 float and shown as 0..100 seek bar progress.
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

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [WindTree.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [WindTree.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class WindTree : Fragment() {

    /**
     * Assigned only in onCreateView, so reading it before the view is created throws.
     */
    lateinit var button: LinearLayout

    lateinit var seekBar: SeekBar

    /**
     * Decides which look onCreateView draws and whether a button click starts or stops the sound.
     */
    var playing: Boolean = false

    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
        fun numOfSounds(): Int
        fun checkPause():Boolean
        }

    private var listener: WindTree.OnFragmentInteractionListener? = null

    val name: String = "WindTree"
    val icon_playing:Int = R.drawable.wind_tree_on
    val icon_not_playing:Int = R.drawable.wind_tree_off
    val file_sound: Int = R.raw.wind_tree
    val this_layout: Int = R.layout.addons_wind_tree
    val this_color_page: Int = R.color.colorWind

    /**
     * Must run before the button is clicked or startSound is called, since both dereference
     * listener with !!; a context without the interface throws a RuntimeException.
     */
    fun initMe(context: Context){
        if (context is WindTree.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * A new player is created on every start; pause, play and the volume setters do nothing while
     * it is null.
     */
    var sound: LoopMediaPlayer? = null

    private var param1: String? = null
    private var param2: String? = null

    companion object {
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WindTree().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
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
     * Set on the first onCreateView and never cleared here; stop uses it to decide whether the
     * view has to be updated.
     */
    var fragmentCreated: Boolean= false
    /**
     * Set by stop so that the following stopSound skips removefromList once; stopSound then clears
     * it.
     */
    var isFromTab: Boolean = false
    /**
     * Volume from 0 to 1; the default 0.5 shows as progress 50.
     */
    var initVol: Float = 0.5f
    /**
     * A click starts the sound only while numOfSounds() is at most 9: with 9 already playing a
     * tenth starts, with 10 the max toast is shown.
     */
    val numMaxOfSounds: Int = 9
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true
        val view: View = inflater.inflate(this_layout, container, false)
        button = view?.findViewById(R.id.addonButton) as LinearLayout

        seekBar = view?.findViewById(R.id.addonVolumen) as SeekBar

        // Restores the look from playing, because the sound may have been started by playFromFav
        // before this view existed.
        if(!playing){
            view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
            view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
            view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        } else {
            view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
            view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing){
                if(listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }else {
                    this.startSound()
                }
            }
            else{
                this.stopSound()

            }
        }

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setPadding(2,0,2,0)
        // The initial progress is set in a posted runnable, after the view has been laid out.
        view?.post{
            view?.findViewById<SeekBar>(R.id.addonVolumen)?.progress = (initVol * 100).toInt()
        }


        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume, so progress set by modifyVolumen or
                // playFromFavInView is not applied twice; e.g. progress 75 gives volume 0.75.
                if(fromUser){
                    var newVol:Float = progress / 100.0f
                    sound?.setVolume(newVol, newVol)
                    initVol = newVol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })


        // Tint the button with the page color while it is pressed
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener { v, event ->
            when (event!!.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Pressing tints the background with the page color; both ACTION_UP and
                    // ACTION_CANCEL clear the tint.
                    v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    v.background.clearColorFilter()
                    v.invalidate()
                }
                MotionEvent.ACTION_CANCEL  -> {
                    v.background.clearColorFilter()
                    v.invalidate()
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            false
        }




        return view
    }

    /**
     * Creates a player at initVol and starts it. If the listener reports a global pause, the
     * player is paused at once so that it joins the paused set. The view is updated only if it
     * exists.
     */
    fun startSound(){
        this.sound = LoopMediaPlayer.create(this.context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing= true


        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE

        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)


        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Tears the player down and restores the off look; the listener's list is left untouched when
     * the stop came through stop().
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    /**
     * Pause and play only act on an existing player and do not change playing.
     */
    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * Before any view exists, only the player is torn down and playing is cleared, with no
     * listener calls. Otherwise stopSound runs with isFromTab set, so the listener's list keeps
     * this name.
     */
    fun stop(){
        if(!fragmentCreated) {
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
     * Starts the sound with the given context and volume without touching the view or checking the
     * pause state; onCreateView later draws the on look from playing.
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
     * Starts through startSound so the view updates; e.g. vol 0.4 sets the progress to 40.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar?.progress = (vol * 100).toInt()
    }

    /**
     * The seek bar is updated only once a view has been created; e.g. 0.3 becomes progress 30.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(initVol, initVol)
        if(fragmentCreated){
            seekBar?.progress = (initVol *100).toInt()
        }
    }


}

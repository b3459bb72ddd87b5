/*
 * A fragment that switches one looping sound on and off, keeps its volume, and reports each change
 * to a host that implements OnFragmentInteractionListener. The volume is held in initVol as a
 * fraction from 0 to 1, while the SeekBar shows it as progress times 100. Clicks call startSound
 * or stopSound, and these update the views and the host. The host-driven entry points (stop,
 * playFromFav, playFromFavInView, modifyVolumen) use fragmentCreated to decide whether views can
 * be touched. initMe must be called before any click, startSound or stopSound, because those paths
 * use listener with a non-null assertion.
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
 * Bundle keys written by newInstance and read back into param1 and param2 in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ZenBell : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * onCreateView reads this to pick the on or off look, so a view rebuilt while the sound keeps
     * playing shows the playing state.
     */
    var playing = false
    var sound: LoopMediaPlayer? = null
    /**
     * Set when onCreateView first runs and never cleared here; stop and modifyVolumen rely on it
     * to know the views and the lateinit seekBar exist.
     */
    var fragmentCreated = false
    /**
     * Set only by stop() so that stopSound skips removefromList; stopSound clears it again.
     */
    var isFromTab:Boolean= false
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    //Variables uniques por sonido;
    val name= "ZenBell"
    val icon_playing = R.drawable.zen_bell_on
    val icon_not_playing = R.drawable.zen_bell_off
    val file_sound = R.raw.zen_bell
    val this_layout = R.layout.addons_zen_bell
    val this_color_page = R.color.colorAsia

    //Volumen inicial
    var initVol = 0.5f
    /**
     * The click check tests numOfSounds() > 9, so a count of 9 still allows a start, and a count
     * of 10 shows the limit toast instead.
     */
    val numMaxOfSounds = 9
    //End variables;

    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun checkPause():Boolean
        fun addtoList(element:String)
        fun removefromList(element: String)
        fun numOfSounds():Int
        fun showToastNumMax()
        fun showNotification()
        fun hideNotification()
    }

    /**
     * Fails with a RuntimeException when the context is not a listener; without this call, later
     * listener!! uses throw.
     */
    fun initMe(context: Context){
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
        fragmentCreated = true


        val view = inflater.inflate(this_layout, container, false)
        button = view!!.findViewById(R.id.addonButton)as LinearLayout
        seekBar = view!!.findViewById<View>(R.id.addonVolumen)as SeekBar

        if(!playing){
            seekBar.visibility=View.INVISIBLE
            (view.findViewById<View>(R.id.addonIcon) as ImageView).setImageResource(icon_not_playing)
            view.findViewById<View>(R.id.addonButton) .setBackgroundResource(R.drawable.border_outfill)
        }else{
            seekBar.visibility=View.VISIBLE
            (view.findViewById<View>(R.id.addonIcon) as ImageView).setImageResource(icon_playing)
            view.findViewById<View>(R.id.addonButton) .setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
//If the sound is not playing, this start it
            if(!playing){
                // Only reached when not playing, so the host count is checked before this sound is
                // added.
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                }else {
                    startSound()
                }
//if it's playing it stop the sound and modifies the layout
            }else{
                stopSound()
            }
        }
        view.findViewById<SeekBar>(R.id.addonVolumen) .setPadding(2, 0, 2, 0)
        // Posted so the progress is set after the view is attached; the default 0.5 becomes
        // progress 50.
        view.post(Runnable { view.findViewById<SeekBar>(R.id.addonVolumen).progress=(initVol*100).toInt() })
        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Calls to setProgress from code report fromUser false, so modifyVolumen and
                // playFromFavInView do not pass back through here.
                if( fromUser) {
                    // Progress 73 gives volume 0.73, applied to both channels and kept for the
                    // next start.
                    val volumen=(progress/100.0f)
                    sound?.setVolume(volumen, volumen)
                    initVol=volumen
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        // Tints the background while pressed; returning false leaves the event unconsumed, so the
        // click listener above still fires.
        view.findViewById<LinearLayout>(R.id.addonButton) .setOnTouchListener { v, event ->
            when (event.action) {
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
            false
        }
        return view
    }
    /**
     * Each start builds a new player at initVol; if the host reports a global pause, the player is
     * paused right after starting so it stays in step.
     */
    fun startSound(){
        sound= LoopMediaPlayer.create(context , file_sound,initVol)
        sound?.start()
        if(listener!!.checkPause()){sound?.pause()}
        playing=true
        getView()?.findViewById<View>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        getView()?.findViewById<ImageView>(R.id.addonIcon) ?.setImageResource(icon_playing)
        getView()?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }
    /**
     * Stops, resets and releases the player, then clears the playing look and tells the host.
     */
    fun stopSound(){
        sound?.stop();sound?.reset();sound?.release();playing=false
        getView()?.findViewById<View>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        getView()?.findViewById<ImageView>(R.id.addonIcon) ?.setImageResource(icon_not_playing)
        getView()?.findViewById<LinearLayout>(R.id.addonButton)  ?.setBackgroundResource(R.drawable.border_outfill)

        // A stop that comes from stop() keeps the name in the host list; every other stop removes
        // it.
        if(!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab=false
        listener?.hideControl()
        listener?.hideNotification()
    }
    fun pause() {
        sound?.pause()}

    fun play() {
        sound?.start()}

    /**
     * Without a view, the player is released with no view or listener calls; with a view, the full
     * stopSound path runs, marked as coming from a tab.
     */
    fun stop(){
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing=false
        }else {
            isFromTab=true
            stopSound()
        }
    }

    /**
     * Starts with no view and a caller-given context; unlike startSound, it does not check the
     * host pause state.
     */
    fun playFromFav(ctx:Context, vol:Float){
        initVol=vol
        sound=LoopMediaPlayer.create(ctx , file_sound ,vol)
        sound?.start()
        playing=true
        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)

    }
    /**
     * Needs onCreateView to have run, since seekBar is lateinit.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol=vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }

    fun modifyVolumen(newVol:Float){
        initVol=newVol
        sound?.setVolume(newVol,newVol)
        // The SeekBar is updated only once views exist; before that, initVol carries the value
        // into onCreateView.
        if (fragmentCreated){seekBar.setProgress((newVol*100).toInt())}

    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ZenBell.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ZenBell().apply {
                    // Stores both strings under the keys that onCreate reads.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

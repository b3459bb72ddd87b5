/*
 * A tile that switches one looping sound on and off: a tap on the button starts or stops a
 * LoopMediaPlayer for a raw sound, and the seek bar sets its volume. The host activity must
 * implement OnFragmentInteractionListener and be passed to initMe. Each start and stop reports
 * back through it, for the controls, the notification, the list of sounds by name, the pause state
 * and the sound limit. The fields playing and initVol hold the shared state: onCreateView draws
 * the on or off look from playing, and initVol carries the volume from one player to the next. The
 * host can also drive playback without this tile's view through stop, pause, play, playFromFav and
 * modifyVolumen.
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
 * Keys for the Bundle that newInstance builds and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [StreesReduction.newInstance] factory method to
 * create an instance of this fragment.
 */
class StreesReduction : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only by initMe; the click handler and startSound dereference it with !!.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set true in onCreateView and not reset here; stop and modifyVolumen check it before touching
     * the widgets.
     */
    var fragmentCreated:Boolean = false
    lateinit var button:LinearLayout
    lateinit var seekBar: SeekBar
    var sound: LoopMediaPlayer?=null
    var playing:Boolean = false
    /**
     * When true, the next stopSound keeps the name in the host's list; stopSound then clears the
     * flag.
     */
    var isFromTab = false
    val name: String = "StreesReduction"
    val icon_playing: Int = R.drawable.strees_reduction_on
    val icon_not_playing: Int = R.drawable.strees_reduction_off
    val file_sound: Int = R.raw.strees_reduction
    val this_layout: Int = R.layout.addons_strees_reduction
    val this_color_page: Int = R.color.colorBineural
    /**
     * Left and right volume in 0..1, kept across players so each new start uses the last slider
     * value; the slider shows it as vol*100, so 0.5 becomes progress 50.
     */
    var initVol:Float= .5f
    val numMaxOfSounds: Int = 9

    /**
     * Must run before any tap on the button or any startSound, because both use listener!!; a
     * context that lacks the interface throws.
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

    /**
     * Rebuilds the widgets from playing, so a recreated view matches a sound that is already
     * running.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated=true
        val view: View = inflater.inflate(this_layout, container, false)
        button = view.findViewById(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)

        //check if its playing or not
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(this.icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(this.icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                if(!playing){
                        // The count is checked before the new sound is added: 10 shows the toast,
                        // 9 still starts a sound.
                        if(listener!!.numOfSounds()>numMaxOfSounds) {
                            listener?.showToastNumMax()
                        }else{
                            startSound();
                        }

                }else{
                    stopSound();
                }
            }
        })

        //set padding to the seekbar
        val sb_id = R.id.addonVolumen
        view.findViewById<SeekBar>(sb_id).setPadding(2,0,2,0)

        // Deferred with post, so the slider is set to initVol after onCreateView has returned.
        view.post(object: Runnable {
            override
            public fun run() {
                view.findViewById<SeekBar>(sb_id).setProgress((initVol*100).toInt())
            }
        })


        view.findViewById<SeekBar>(sb_id).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the player and initVol, so the setProgress calls
                // in this class do not write back here; progress 73 gives volume 0.73.
                if (fromUser) {
                    val vol = progress / 100.0f
                    sound?.setVolume(vol, vol)
                    initVol = vol;
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // Tints the button in the page colour while it is pressed and clears the tint on up or
        // cancel. Returning false lets the click listener still get the tap.
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent) : Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val color = resources.getColor(this_color_page)
                        view.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
                        view.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        view.background.clearColorFilter()
                        view.invalidate()
                    }
                }
                return false
            }
        })



        return view

    }

    fun startSound(){
        // Creates a new player at initVol each time. If the host is paused, the player is started
        // and then paused at once, so it stays in step with the host.
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing=true;
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(this.icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name);
    }

    /**
     * Stops, resets, then releases the player. The views are reached through safe calls because
     * the fragment may have no view.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing=false;
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(this.icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // A stop that comes from the tab leaves the name in the host's list.
        if(isFromTab==false) {
            listener?.removefromList(name)
        }
        isFromTab=false;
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
     * If onCreateView never ran, only the player is torn down, without the listener or views.
     * Otherwise isFromTab makes stopSound keep the name in the list.
     */
    fun stop(){
        if(!this.fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing=false;
        }else{
            isFromTab=true;
            this.stopSound()
        }

    }
    /**
     * Starts playback with the caller's context and volume. It skips the pause check, the sound
     * limit and the views, so it works before onCreateView.
     */
    fun playFromFav(ctx: Context, vol:Float){
        initVol = vol;
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing=true;
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, because seekBar is lateinit and would throw before then.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", ""+vol)
        initVol = vol;
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }
    /**
     * Changes the live volume and the stored volume. The slider is updated only after the view was
     * created, since seekBar is lateinit.
     */
    fun modifyVolumen(vol:Float){
        initVol = vol;
       sound?.setVolume(vol, vol)
        if(fragmentCreated) {
            seekBar.setProgress((vol * 100).toInt())
        }
    }
    /**
     * Callbacks that the host activity provides; numOfSounds and checkPause are read by the click
     * handler and by startSound.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean
        fun addtoList(name: String)
        fun removefromList(name: String)
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {

        /**
         * Puts both strings in the arguments Bundle, where onCreate reads them into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            StreesReduction().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

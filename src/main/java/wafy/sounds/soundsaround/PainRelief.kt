/*
 * Plays one looping sound as a toggle add-on. A button starts or stops a LoopMediaPlayer, and a
 * SeekBar, shown only while playing, sets its volume. The host must pass itself to initMe first,
 * because the start paths ask the OnFragmentInteractionListener for the active sound count and the
 * pause state, and tell it to show controls, a notification and the list entry. The view callbacks
 * and the public methods share playing, initVol and sound, so the host can start, pause, stop or
 * change volume with or without a created view.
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
 * Keys under which newInstance stores its two strings; onCreate reads them back into param1 and
 * param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class PainRelief : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set once onCreateView runs; stop and modifyVolumen check it before touching the view or the
     * lateinit seekBar.
     */
    var fragmentCreated = false
    var playing = false
    var sound : LoopMediaPlayer? = null
    var isFromTab = false

    lateinit var seekBar : SeekBar
    lateinit var button : LinearLayout

    val name = "PainRelief"
    val icon_playing = R.drawable.pain_relief_on
    val icon_not_playing = R.drawable.pain_relief_off
    val file_sound = R.raw.pain_relief
    val this_layout = R.layout.addons_pain_relief
    val this_color_page = R.color.colorBineural
    /**
     * Volume kept from 0.0 to 1.0 across starts and stops; SeekBar progress is this times 100, so
     * 0.5f shows as 50.
     */
    var initVol = 0.5f
    /**
     * The click refuses to start when numOfSounds() is greater than this, so 9 active sounds still
     * start and 10 show the toast.
     */
    val numMaxOfSounds = 9

    /**
     * Called by the host rather than onAttach; throws RuntimeException when the context does not
     * implement the listener interface.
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
     * Builds the view to match the current playing flag, so a view recreated while the sound plays
     * shows the visible SeekBar and the playing icon.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentCreated=true
        val thisview = inflater.inflate(this_layout, container, false)
        // initialization
        button = thisview.findViewById(R.id.addonButton)
        seekBar = thisview.findViewById(R.id.addonVolumen)
        // check state
        if(!playing) {
            thisview.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            thisview.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            thisview.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            thisview.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            thisview.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            thisview.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        // button click handling
        thisview.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if(!playing) {
                    // With a null listener the click throws, so initMe must have run before the
                    // user can tap.
                    if(listener!=null){
                        if (listener!!.numOfSounds()>numMaxOfSounds){
                            if(listener !=null){ listener!!.showToastNumMax()}
                        } else{
                            startSound()
                        }
                    } else { throw NullPointerException() }
                } else {
                    stopSound()
                }
            }
        })
        // control of seekbar volumen
        thisview.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // Deferred to the view's message queue, so the saved volume is applied after this method
        // returns.
        thisview.post(object: Runnable {
            override fun run() {
                thisview.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }
        })
        thisview.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the player and initVol; programmatic progress from
                // modifyVolumen or the post above does not feed back.
                if (fromUser) {
                    val vol: Float = progress / 100.0f
                    sound?.setVolume(vol,vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        });
        // button state - colors handling
        thisview.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            // Returning false lets the event go on to the click listener; the tint is only visual
            // feedback that ACTION_UP or ACTION_CANCEL removes.
            override fun onTouch(v : View, event : MotionEvent) : Boolean {
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(
                            resources.getColor(
                                this_color_page
                            ), PorterDuff.Mode.SRC_ATOP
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
                return false
            }

        });
        return thisview
    }

    /**
     * Creates a new player at initVol on each call; if the host reports a global pause, it pauses
     * at once while the UI still shows it as playing.
     */
    fun startSound() {
        // initialize MediaPlayer
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // use check pause
        if(listener!=null) {
            if(listener!!.checkPause()){
                sound?.pause()
            }
        } else { throw NullPointerException()}
        // layout visibility modification
        playing = true
        // The view can be null when started without a view, and then the safe calls skip these UI
        // updates.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        // notifications and control
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun stopSound(){
        // destroy MediaPlayer
        sound?.stop()
        sound?.reset()
        sound?.release()
        // layout visibility modification
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // A stop that comes from stop() keeps the name in the host list; the flag is cleared so
        // later button stops do remove it.
        if(!isFromTab){listener?.removefromList(name)}
        isFromTab = false
        // notifications and control
        listener?.hideControl()
        listener?.hideNotification()
    }

    /**
     * pause and play leave playing and the UI unchanged, so a global pause or resume keeps the
     * toggle state.
     */
    fun pause() {
        // without changing state
        sound?.pause()
    }

    fun play () {
        // without changing state
        sound?.start()
    }

    /**
     * Without a created view, only the player is torn down and the listener is not called; with a
     * view, it runs the full stopSound flagged as a host stop.
     */
    fun stop() {
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound()
        }
    }

    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause() : Boolean
        fun removefromList(element:String)
        fun numOfSounds():Int
        fun showToastNumMax()
        fun addtoList(element:String)
    }

    /**
     * Starts without the max-count or pause check and without UI updates, using the given context
     * instead of the fragment's context.
     */
    fun playFromFav(ctx: Context, vol : Float ) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound,vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs the view to exist, since seekBar is lateinit; startSound creates the player at vol,
     * and the bar then shows vol times 100.
     */
    fun playFromFavInView(vol : Float ){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * Updates the player and the remembered volume; it touches the bar only once onCreateView has
     * set seekBar.
     */
    fun modifyVolumen(newVol : Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.progress = (newVol*100).toInt()
        }
    }

    companion object {
        /**
         * Stores both strings in the arguments Bundle, which onCreate reads when the fragment is
         * created.
         */
        @JvmStatic fun newInstance(param1: String, param2: String) =
            PainRelief().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

}

/*
 * A fragment that switches one looping sound on and off and sets its volume, reporting each change
 * to a host that implements OnFragmentInteractionListener. The host must call initMe to supply
 * that listener before the button is tapped. Taps go through startSound and stopSound, which
 * create or release the LoopMediaPlayer, redraw the button and notify the host. The host can also
 * drive the sound directly through pause, play, stop, playFromFav and modifyVolumen, even before
 * any view exists. The playing, fragmentCreated and initVol fields carry state between these
 * paths.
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

// the fragment initialization parameters
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Violet : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only by initMe; the click handler and startSound dereference it with !!, so a tap before
     * initMe throws.
     */
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set by stop() so that stopSound skips removefromList; stopSound clears it again after each
     * use.
     */
    var isFromTab: Boolean = false
    /**
     * Becomes true in onCreateView and is not cleared here; stop and modifyVolumen read it to
     * decide whether the view and seekBar can be touched.
     */
    var fragmentCreated: Boolean = false
    var sound: LoopMediaPlayer? = null
    var playing: Boolean = false
    lateinit var seekBar : SeekBar
    lateinit var button : LinearLayout
    val name = "Violet"
    val icon_playing = R.drawable.violet_on
    val icon_not_playing = R.drawable.violet_off
    val file_sound = R.raw.violet
    val this_layout = R.layout.addons_violet
    val this_color_page = R.color.colorNoise
    /**
     * Volume as a fraction from 0 to 1; the slider shows it times 100, so 0.5 becomes progress 50.
     */
    var initVol = 0.5f
    /**
     * The click handler refuses to start when the host reports more than 9 sounds, so a tenth is
     * allowed and an eleventh is blocked.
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
        fragmentCreated=true
        val view = inflater.inflate(this_layout, container, false)
        button = view!!.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)
        // The view is drawn from the playing flag because the sound may already have been started
        // by playFromFav before any view existed.
        if (!playing) {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if (!playing) {
                    if (listener!!.numOfSounds()>numMaxOfSounds) {
                        listener?.showToastNumMax()
                    } else {
                        startSound()
                    }
                } else {
                    stopSound()
                }

            }

        })
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // The progress is set in a posted runnable so it applies after layout; because fromUser is
        // false, this does not change the player's volume.
        view!!.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }
        })
        view.findViewById<SeekBar>(R.id.addonVolumen)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only drags by the user reach the player, so the programmatic progress
                    // changes in the post, playFromFavInView and modifyVolumen are not echoed
                    // back; progress 37 gives volume 0.37.
                    if (fromUser) {
                        val vol = progress / 100.0f
                        sound?.setVolume(vol, vol)
                        initVol = vol
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The background is tinted while pressed and cleared on release or cancel.
                when(event.action){
                    MotionEvent.ACTION_DOWN->{
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP->{
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL->{
                        v.background.clearColorFilter()
                        v.invalidate()
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }

        } )
        return view
    }

    /**
     * Throws unless the given context implements the listener interface.
     */
    fun initMe(context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    fun startSound(){
        // Each start builds a new player at the current initVol.
        sound = LoopMediaPlayer.create(context,file_sound,initVol)
        sound?.start()
        // If the host is in its paused state, the new sound is paused at once so it matches the
        // rest of the mix.
        if (listener!!.checkPause()) {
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
        // A stop coming from stop() keeps the name in the host's list; only a tap removes it.
        if(!isFromTab){
            listener?.removefromList(name)
        }
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause() {
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    /**
     * Without a view there is nothing to redraw, so the player is released with no listener calls;
     * otherwise stopSound runs with isFromTab set.
     */
    fun stop() {
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            isFromTab=true
            stopSound()
        }
    }

    /**
     * Starts the sound without a view: it does not ask checkPause, does not check the sound limit
     * and does not redraw the button.
     */
    fun playFromFav(ctx: Context , vol: Float){
        initVol=vol
        sound = LoopMediaPlayer.create(ctx,file_sound,vol)
        sound?.start()
        playing =true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Requires onCreateView to have run, since seekBar is lateinit; the slider is moved after
     * startSound so it shows vol.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    fun modifyVolumen(newVol :Float){
        initVol=newVol
        sound?.setVolume(newVol,newVol)
        // seekBar is only initialised once the view exists, so it is updated only when
        // fragmentCreated is true.
        if(fragmentCreated){
            seekBar.progress=(newVol*100).toInt()
        }
    }

    interface OnFragmentInteractionListener {
        fun removefromList(element: String)
        fun addtoList(element: String)
        fun checkPause(): Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds():Int
        fun showToastNumMax()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Violet().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

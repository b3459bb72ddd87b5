/*
 * A fragment that turns one looping ambient sound on and off through a tap button and a volume
 * seek bar, and reports each change to a host activity. `initMe` must be called with a host
 * implementing the nested listener before any tap, since the click handler and `startSound`
 * dereference the listener with !!. The `playing`, `sound` and `initVol` fields outlive the view,
 * so `onCreateView` redraws the button from them. `startSound` and `stopSound` keep the view, the
 * player and the host's list in step, while `stop` and `playFromFav` let the host drive the sound
 * when no view exists.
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


class RainWindow : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    /**
     * Set by the first `onCreateView` and never cleared; `stop` and `modifyVolumen` read it to
     * know whether view-bound fields such as `seekBar` are initialized.
     */
    var fragmentCreated = false
    var playing = false
    val name = "RainWindow"
    val icon_playing = R.drawable.rain_window_on
    val icon_not_playing = R.drawable.rain_window_off
    val file_sound = R.raw.rain_window
    val this_layout = R.layout.addons_rain_window
    val this_color_page = R.color.colorRain
    /**
     * Volume in the 0..1 range, shown on the seek bar as 0..100 by multiplying by 100, so 0.5
     * becomes progress 50; kept so a restart or a recreated view reuses the last level.
     */
    var initVol = 0.5f
    /**
     * Set by `stop` so that the next `stopSound` skips `removefromList` once, then cleared by
     * `stopSound` itself.
     */
    var isFromTab = false
    /**
     * The click check uses <=, so a start is allowed while the host reports 9 sounds, adding a
     * tenth, and refused from 10 upward.
     */
    val numMaxOfSounds  = 9

    fun initMe(context: Context){

        // Throws RuntimeException when the given context does not implement the listener.
        if (context is RainWindow.OnFragmentInteractionListener) {
            listener = context as OnFragmentInteractionListener?
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun numOfSounds(): Int
        fun showToastNumMax()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentCreated=true
        // Inflate the layout for this fragment
        val v = inflater.inflate(this_layout,container,false)
        button = v.findViewById(R.id.addonButton)
        seekBar = v.findViewById(R.id.addonVolumen)

        // Draws from `playing` rather than assuming stopped, because the view can be rebuilt while
        // the player keeps looping.
        if (!playing) {
            v.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        }else{
            v.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener( object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (!playing) {

                    if (listener!!.numOfSounds() <= numMaxOfSounds) {
                        startSound()
                    } else {
                        listener?.showToastNumMax()
                    }
                }else{
                    stopSound() }
            }
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // The progress is set once the view has been laid out
        v.post(object: java.lang.Runnable {
            override fun run() {
                v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
            }
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener( object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags change the player; progress set in code by the posted runnable,
                // `playFromFavInView` or `modifyVolumen` does not feed back here. A drag to 35
                // gives volume 0.35.
                if (fromUser) {
                    val vol = progress.toFloat()/100f
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        // Tints the button with the page color while it is pressed
        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener( object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        (view.background.setColorFilter(
                            resources.getColor(this_color_page),
                            PorterDuff.Mode.SRC_ATOP
                        ))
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
                // Returning false leaves the event unconsumed, so the click listener still fires
                // after the tint is applied.
                return false
            }
        })


        return v
    }



    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RainWindow().apply {
                // Both strings are read back into `param1` and `param2` by `onCreate`.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }


    fun startSound(){
        // A new player is created on every start from `initVol`; if the host reports a paused
        // state it is started and paused at once, so it joins the other paused sounds.
        sound = LoopMediaPlayer.create(context,file_sound,initVol)
        sound?.start()
        if(listener!!.checkPause()) {sound?.pause()}
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    fun stopSound(){
        // The player is stopped, reset and released in that order, so it cannot be restarted;
        // `startSound` always creates a fresh one.
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE)
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if (!isFromTab){ listener?.removefromList(name)}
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
        // With no view ever created, only the player is released: no UI is touched and no host
        // callbacks run.
        if (!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }else{
            // Goes through `stopSound` to update the view, but with `isFromTab` set so the host's
            // list is left untouched.
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Skips `checkPause` and all view updates, so it works before any view exists.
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

    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        // `seekBar` is lateinit, so this needs `onCreateView` to have run first, or it throws
        // UninitializedPropertyAccessException.
        seekBar.progress = (vol*100).toInt()
    }

    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        // Guarded because `seekBar` is only initialized once the view has been created.
        if (fragmentCreated) {
            seekBar.progress = (newVol * 100).toInt()
        }
    }
}

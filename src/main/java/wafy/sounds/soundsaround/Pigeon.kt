/*
 * Shows a toggle button that starts and stops one looping sound, with a volume seek bar that is
 * visible only while the sound plays. The host is stored as OnFragmentInteractionListener by
 * initMe; startSound and stopSound create or release the LoopMediaPlayer and report each change to
 * that host through show/hide and add/remove calls. Volume is kept in initVol as a 0 to 1 float
 * and shown on the seek bar as 0 to 100. The flags fragmentCreated and isFromTab decide whether
 * the views can be touched and whether the host list is updated on stop.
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
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.addons_pigeon.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Pigeon : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var playing: Boolean = false

    val name = "Pigeon"

    val icon_playing = R.drawable.pigeon_on
    val icon_not_playing = R.drawable.pigeon_off

    val file_sound = R.raw.pigeon

    val this_layout = R.layout.addons_pigeon
    val this_color_page = R.color.colorStreet




    lateinit var seekBar: SeekBar


    lateinit var button: LinearLayout

    /**
     * Set to true once onCreateView runs and never set back to false in this class. stop and
     * modifyVolumen check it before touching views or the lateinit seekBar.
     */
    var fragmentCreated: Boolean =false


    /**
     * This is the only place the listener is assigned. The button click and startSound dereference
     * it with !!, so initMe must run before either is used. A context that does not implement the
     * interface throws a RuntimeException.
     */
    fun initMe(context: Context){
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    var sound : LoopMediaPlayer? = null

    /**
     * Default 0.5 shows as seek bar progress 50. Every new player is created at this value.
     */
    var initVol : Float = 0.5f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)

        }
    }

    override fun onCreateView(inflater: LayoutInflater , container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val view = inflater.inflate(this_layout, container, false)

        button = view.addonButton

        seekBar = view.addonVolumen


        // Builds the views from the current playing flag, because the view can be recreated while
        // the sound keeps playing.
        if(!playing) {
            view.addonVolumen.visibility = View.INVISIBLE
            view.addonIcon.setImageResource(icon_not_playing)
            view.addonButton.setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.addonVolumen.visibility = View.VISIBLE
            view.addonIcon.setImageResource(icon_playing)
            view.addonButton.setBackgroundResource(R.drawable.border)

        }

        view.addonButton.setOnClickListener {
            if(!playing) {
                // The check is strictly greater than. With 9 sounds reported, 9 > 9 is false and
                // this sound still starts. With 10 reported, a toast is shown instead.
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                }else {
                    startSound()
                }
            }else {
                stopSound()
            }

        }

        view.addonVolumen.setPadding(2,0,2,0)

        // The progress is set after the view is laid out. For example, initVol 0.5 gives progress
        // 50.
        view.post(object : Runnable {
            override fun run() {
                view.addonVolumen.progress = (initVol *100).toInt()
            }
        })


        view.addonVolumen.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are applied. Progress set by code, as in modifyVolumen, does not
                // call setVolume a second time.
                if (fromUser) {
                    // For example, progress 73 becomes 0.73, which is applied to both channels and
                    // kept for the next player that is created.
                    val myVolumen = progress.toFloat() / 100f
                    sound?.setVolume(myVolumen, myVolumen)
                    initVol = myVolumen
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {}
            override fun onStopTrackingTouch(seek: SeekBar) {}
        })

        view.addonButton.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Tints the background while it is pressed and clears the tint on up or cancel.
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
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false
            }


        })


        return view
    }

    val numMaxOfSounds = 9

    /**
     * Creates a new player at initVol and starts it. The player is paused right away if the host
     * reports a global pause, so this sound stays in step with the others.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if(listener!!.checkPause()){
            sound?.pause()
        }

        playing = true


        this.view?.addonVolumen?.visibility = View.VISIBLE
        this.view?.addonIcon?.setImageResource(icon_playing)
        this.view?.addonButton?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)


    }

    fun stopSound(){
        sound?.stop() // media player
        sound?.reset()
        sound?.release() // media player
        playing = false

        this.view?.addonVolumen?.visibility = View.INVISIBLE
        this.view?.addonIcon?.setImageResource(icon_not_playing)

        this.view?.addonButton?.setBackgroundResource(R.drawable.border_outfill)


        // When stop() has set isFromTab, the host list is left alone. The flag is then reset, so a
        // later stop from the button removes the name again.
        if(!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    var isFromTab: Boolean = false

    fun pause(){
            sound?.pause()

    }

    fun play(){
            sound?.start()
    }

    /**
     * If the view was never created, the player is only released, with no calls to the views or
     * the host. Otherwise stopSound runs with isFromTab set, which skips removefromList.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop() // media player
            sound?.reset()
            sound?.release() // media player
            playing = false
        }else {
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts with the given context and volume without touching views, checking the pause state or
     * checking the limit. It still registers the sound with the host.
     */
    fun playFromFav(ctx : Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }



    /**
     * Needs onCreateView to have run, because reading the lateinit seekBar before then throws
     * UninitializedPropertyAccessException.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()
    }

    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if(fragmentCreated) {
            seekBar.progress = (newVol * 100).toInt()
        }
    }




    /**
     * Contract the host must implement. The fragment uses it for the count of active sounds, the
     * pause state, the name list, the shared controls and the notification.
     */
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)

        fun removefromList(element: String)

        fun checkPause(): Boolean

        fun numOfSounds(): Int

        fun showControl()

        fun hideControl()

        fun showToastNumMax()

        fun showNotification()

        fun hideNotification()
    }

    /**
     * Stores the two strings in the arguments, and onCreate reads them back into param1 and
     * param2.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Pigeon().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

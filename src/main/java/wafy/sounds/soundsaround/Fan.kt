/*
 * Toggles one looping ambient sound and keeps a button, icon and volume slider in step with it.
 * The host must implement OnFragmentInteractionListener and be passed to initMe; the fragment then
 * reports each start and stop to it, which covers the control bar, the notification, the list of
 * active sounds, the pause check and the sound count. Playback can start from the fragment's own
 * button or from outside through playFromFav, playFromFavInView, modifyVolumen and stop. The flags
 * fragmentCreated and isFromTab decide whether the view and the host's list are touched. initVol
 * holds the volume as a 0..1 float, and the slider shows it as 0..100 progress.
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

class Fan : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    val name = "Fan"
    val icon_playing = R.drawable.fan_on
    val icon_not_playing = R.drawable.fan_off
    val file_sound = R.raw.fan
    val this_layout = R.layout.addons_fan
    val this_color_page = R.color.colorHouse
    var playing = false
    var initVol = 0.5f
    lateinit var button:LinearLayout
    lateinit var seekBar: SeekBar
    val numMaxOfSounds = 9
    var sound : LoopMediaPlayer? = null
    var isFromTab = false


    /**
     * listener is set only here, so initMe must run before the button is clicked, because the
     * click handler dereferences listener with !!. A context that does not implement the interface
     * raises a RuntimeException.
     */
    fun initMe(context:Context){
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
     * Set in onCreateView and never cleared; stop and modifyVolumen use it to tell whether the
     * lateinit seekBar and the view exist yet.
     */
    var fragmentCreated = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentCreated = true

        val viewPageView = inflater.inflate(this_layout, container, false)
        button = viewPageView.findViewById<View>(R.id.addonButton) as LinearLayout
        seekBar = viewPageView.findViewById<View>(R.id.addonVolumen) as SeekBar

        // The view is built from the playing flag, so a sound started by playFromFav before the
        // view existed still shows as playing.
        if(!playing){
            viewPageView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            (viewPageView.findViewById(R.id.addonIcon) as ImageView).setImageResource(icon_not_playing)
            viewPageView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            viewPageView.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            (viewPageView.findViewById(R.id.addonIcon) as ImageView).setImageResource(icon_playing)
            viewPageView.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        viewPageView.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if (!playing){
                // Starting is refused only when the host already counts more than numMaxOfSounds.
                // With 9 active sounds, 9 > 9 is false, so a tenth sound starts.
                if(listener!!.numOfSounds()>numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    startSound()
                }
            }else{
                stopSound()
            }

        }

        viewPageView.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // Progress is set after layout, for example initVol 0.5 becomes 50. Because the change is
        // programmatic, fromUser is false and the listener below does not re-apply the volume.
        viewPageView.post {
            run {
                viewPageView.findViewById<SeekBar>(R.id.addonVolumen).progress =
                    (initVol * 100).toInt()
            }
        }

        viewPageView.findViewById<SeekBar>(R.id.addonVolumen)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // For example, progress 73 gives 0.73 on both channels. Storing it in
                        // initVol lets the next startSound reuse it.
                        val volume = progress / 100.0f
                        sound?.setVolume(volume, volume)
                        initVol = volume
                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })

        // The button is tinted with the page colour while pressed and cleared on up or cancel.
        // Returning false leaves the event unconsumed, so the click listener still fires.
        viewPageView.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP -> {
                        v.background.clearColorFilter();
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter();
                        v.invalidate()
                    }
                }
                return false
            }

        })
        return viewPageView
    }

    /**
     * Creates a new player with initVol on every call. If the host reports that playback is
     * paused, the new sound is paused at once so it matches the others. The view updates are
     * null-safe, so this also works when no view exists.
     */
    fun startSound(){
        sound  = LoopMediaPlayer.create(context, file_sound,initVol)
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
     * Stops, resets and releases the player, then restores the idle look of the view.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When stopped from the tab, the caller handles the list itself
        if(!isFromTab){
            listener?.removefromList(name)
        }
        // The flag is cleared so that a later stop from the button removes the name from the list
        // again.
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()
    }

    /**
     * Both pause and play act on the current player and do nothing while sound is null.
     */
    fun pause(){
        sound?.pause()
    }

    fun play(){
       sound?.start()
    }


    /**
     * Before any view exists, only the player and the playing flag are reset, with no listener
     * calls. Otherwise isFromTab is set so that stopSound leaves the list entry to the caller.
     */
    fun stop(){
        if(!fragmentCreated){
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
     * Starts playback without the view, without the sound-count limit and without the pause check.
     * The context is passed in rather than taken from the fragment.
     */
    fun playFromFav(ctx:Context, vol: Float){
        initVol = vol
        sound  = LoopMediaPlayer.create(ctx, file_sound,vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Requires the view to exist because seekBar is lateinit. startSound plays at vol, and the
     * slider follows, for example 0.25 becomes 25.
     */
    fun playFromFavInView( vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress =  (vol * 100).toInt()
    }

    /**
     * The volume changes immediately. The slider is touched only once fragmentCreated shows that
     * seekBar has been initialised.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated)
        seekBar.progress =  (newVol * 100).toInt()
    }

    /**
     * Callbacks the host must provide. addtoList and removefromList receive the fragment's name.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun numOfSounds():Int
        fun showToastNumMax()
        fun hideControl()
        fun addtoList(element: String)
        fun  removefromList(element: String)
        fun checkPause():Boolean
        fun hideNotification()
        fun showNotification()

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Fan.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Fan().apply {
                // The two strings are stored under ARG_PARAM1 and ARG_PARAM2, and onCreate reads
                // them back into param1 and param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

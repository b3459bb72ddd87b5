/*
 * Fragment for one looping house sound, a hinge door, with a toggle button and a volume slider. A
 * click starts or stops a LoopMediaPlayer through startSound and stopSound, and the slider sets
 * its volume. Both paths report to the host through OnFragmentInteractionListener: the sound
 * limit, the pause state, the controls, the notification and the list of active names. initMe must
 * run before any click or startSound, because their `!!` calls throw while listener is null. The
 * fields playing, initVol and fragmentCreated outlive the view, so a rebuilt view shows the
 * current state.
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
 * Use the [HingeDoor.newInstance] factory method to
 * create an instance of this fragment.
 */
class HingeDoor : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set only by initMe, not by onAttach, so it stays null until the host calls initMe.
     */
    private var listener: OnFragmentInteractionListener? = null
    var sound: LoopMediaPlayer? = null
    /**
     * onCreateView reads this to choose the look when the view is built again while a sound keeps
     * playing.
     */
    var playing =false
    /**
     * Set to true on the first onCreateView and never cleared; stop and modifyVolumen use it to
     * decide whether the seek bar and other views exist.
     */
    var fragmentCreated = false
    /**
     * One-shot flag: stop sets it so stopSound keeps the name in the host's list, and stopSound
     * then clears it.
     */
    var isFromTab = false
    val name = "HingeDoor"
    val icon_playing = R.drawable.hinge_door_on
    val icon_not_playing = R.drawable.hinge_door_off
    val file_sound = R.raw.hinge_door
    val this_layout = R.layout.addons_hinge_door
    val this_color_page = R.color.colorHouse
    /**
     * Volume from 0 to 1; the slider shows it times 100, so 0.5 is progress 50.
     */
    var initVol = 0.5f
    /**
     * A click is refused only when numOfSounds() returns more than 9, so at exactly 9 the sound
     * still starts.
     */
    val numMaxOfSounds = 9

    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HingeDoor.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HingeDoor().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Throws RuntimeException if the context does not implement the listener.
     */
    fun initMe( context: Context) {
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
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

        fragmentCreated = true
        val fragments_view = inflater.inflate(this_layout, container, false)

        button = fragments_view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = fragments_view.findViewById<SeekBar>(R.id.addonVolumen)

        // Rebuild the off or on look from playing, since detaching and reattaching the fragment
        // recreates this view while the sound may still run.
        if (!playing) {
            fragments_view.findViewById<SeekBar>(R.id.addonVolumen).visibility = SeekBar.INVISIBLE
            fragments_view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            fragments_view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)

        } else{

            fragments_view.findViewById<SeekBar>(R.id.addonVolumen).visibility = SeekBar.VISIBLE
            fragments_view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            fragments_view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        button.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {

                if (!playing){
                    if ( listener?.numOfSounds() !! > numMaxOfSounds) {

                        listener?.showToastNumMax()
                        return
                    }
                    startSound()

                } else {
                    stopSound()
                }
            }

        })

        //Sound volume SeekBar
        fragments_view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Posted so the progress is set after the view is attached, not during inflation; an
        // initVol of 0.5 gives progress 50.
        fragments_view.post(Runnable {
            fragments_view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
        })


        fragments_view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the volume, so setting progress in code (posted,
                // modifyVolumen, playFromFavInView) does not feed back; progress 37 gives volume
                // 0.37.
                if (fromUser){
                    val vol = progress/100f

                    sound?.setVolume(vol,vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        fragments_view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(
            object : View.OnTouchListener{
                override fun onTouch(v: View, event: MotionEvent): Boolean {

                    when(event.action){

                        MotionEvent.ACTION_DOWN-> {

                            // Tints the button with the page color while pressed; up or cancel
                            // removes the tint.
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
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false
                }
            }
        )

        return fragments_view
    }



    fun startSound(){
        // A new player is made on each start at the current initVol; if the host reports pause, it
        // starts and pauses at once so it stays silent until play().
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if (listener?.checkPause()!!)
            sound?.pause()

        playing = true
        // Views are reached with `view?` because this can run when no view exists.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = SeekBar.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player; sound keeps pointing at the released player.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = SeekBar.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if (!isFromTab) listener?.removefromList(name)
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
     * With no view ever built, only the player is released and the host is not told; otherwise
     * stopSound runs with isFromTab set so the name stays listed.
     */
    fun stop(){
        if (!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else{
            isFromTab = true //make it not remove from the list
            stopSound()
        }
    }

    /**
     * Starts without touching views and without checking the host's pause state; the caller passes
     * ctx instead of the fragment's context.
     */
    fun playFromFav(ctx:Context,vol: Float){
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
     * Needs onCreateView to have run, since seekBar is lateinit and throws if unset.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        // The seek bar is touched only after a view was built; e.g. 0.8 gives progress 80.
        if (fragmentCreated) seekBar.progress = (newVol * 100).toInt()
    }


    /**
     * Callbacks the host activity must provide; initMe enforces this.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun checkPause():Boolean
        fun addtoList(element: String )
        fun removefromList(element: String )
        fun numOfSounds():Int
        fun showNotification()
        fun showToastNumMax()
        fun hideNotification()
    }
}

/*
 * A fragment that toggles one looping sound with a single button and shows a volume seek bar while
 * it plays, reporting each change to a host listener. initMe must set the listener before any
 * click or startSound call, since both dereference it with !!. The fields playing, initVol and
 * sound hold the playback state. The view, the seek bar callbacks and the public control methods
 * all read and write these fields, so a rebuilt view can be drawn to match. stop and stopSound
 * pass isFromTab between them to decide whether the host's list entry is removed.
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
 * newInstance stores its two strings under these bundle keys, and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * A simple [Fragment] subclass.
 * The context passed to [initMe] must implement the
 * [White.OnFragmentInteractionListener] interface
 * to handle interaction events.
 */
class White : Fragment() {

    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set once onCreateView runs. modifyVolumen checks it before touching the lateinit seekBar,
     * which throws if read before inflation, and stop uses it to choose its teardown path.
     */
    var fragmentCreated = false

    val name = "White"
    val icon_playing = R.drawable.white_on
    val icon_not_playing = R.drawable.white_off
    val file_sound = R.raw.white
    val this_layout = R.layout.addons_white
    val this_color_page = R.color.colorNoise

    var playing = false
    /**
     * The volume is kept as a fraction, and the seek bar shows it multiplied by 100: 0.5f appears
     * as progress 50, and a user move to 73 stores 0.73f.
     */
    var initVol = 0.5f
    /**
     * The click handler refuses only when the host count is strictly greater than this value. A
     * count of 9 still lets a new sound start, while a count of 10 shows the toast.
     */
    val numMaxOfSounds = 9
    var sound : LoopMediaPlayer? = null

    /**
     * stop sets this just before calling stopSound, so that this one call skips removefromList;
     * stopSound then resets it to false.
     */
    var isFromTab = false



    private var param1: String? = null
    private var param2: String? = null

    /**
     * Must be called before the button is tapped or startSound runs, since those use listener!!
     * and would throw otherwise. A context that lacks the interface fails at once with a
     * RuntimeException.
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        fragmentCreated = true
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(this_layout, container, false)

        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        //----------------------------------------------------------------------------------------
        //------------  INIT VIEW  ---------------------------------------------------------------
        // If the sound is playing, the button and the seekbar will be visible
        // If the sound is not playing, only the button will be visible
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }
        //----------------------------------------------------------------------------------------
        //------------  INIT CONTROL BUTTON  -----------------------------------------------------
        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(View.OnClickListener {
            if(!playing){
                // Show a warning instead of starting when more than numMaxOfSounds sounds are playing
                if(listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }else{
                    startSound()
                }
            }
            else{
                stopSound()
            }
        })
        //----------------------------------------------------------------------------------------
        //------------  INIT VOLUME   ------------------------------------------------------------
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)
        // The initial progress is posted to the view's queue; setting it from code reports
        // fromUser as false, so the player volume is not set again.
        view.post(Runnable
        {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                if(fromUser){
                    // Integer progress becomes a fraction, e.g. 40 gives 0.4f.
                    val vol = progress / 100f

                    // sound is null until the first start, but the value is still kept in initVol
                    // for the next start.
                    sound?.setVolume(vol,vol)

                    initVol = vol
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        //----------------------------------------------------------------------------------------
        //------------  INIT COLOR TOUCH  --------------------------------------------------------
        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {

            // The button is tinted with the page color on press and cleared on release or cancel.
            // Returning false leaves the event unconsumed, so the click listener still gets the
            // tap.
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        view.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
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
    //--------------------------------------------------------------------------------------------------
    //-------------- CONTROL  ----------------------------------------------------------------------
    fun startSound(){
        // Each start builds a new player with the saved volume and the fragment's current context.
        sound = LoopMediaPlayer.create(context,file_sound,initVol)
        sound?.start()


        // Keep the sound paused while the listener reports a paused state
        if(listener!!.checkPause()){
            sound?.pause()
        }

        playing = true

        // The safe calls turn these UI updates into no-ops when the fragment has no view at the
        // moment.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()

        // Registers the same name string that stopSound later passes to removefromList.
        listener?.addtoList(name)

    }


    fun stopSound(){
        // The player is stopped, reset and then released, and is not started again afterwards; a
        // later start always creates a new one.
        sound?.stop()
        sound?.reset()
        sound?.release()

        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        // When the call came through stop(), isFromTab is true and the list entry is left for that
        // caller to handle.
        if(!isFromTab){
            listener?.removefromList(name)
        }
        isFromTab=false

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
     * Before any view exists, only the player is torn down and playing is cleared, with no
     * listener callbacks. Once a view has been created, it goes through stopSound with isFromTab
     * set.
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
     * Starts playback without touching views and without consulting checkPause or the sound limit.
     * It stores the volume so that a view created later shows it.
     */
    fun playFromFav(ctx : Context, vol : Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx,file_sound,vol)

        sound?.start()

        playing = true

        Log.d("STAAAAART","FAAV")
        listener?.showControl()
        listener?.showNotification()

        listener?.addtoList(name)
    }

    /**
     * Goes through startSound so the view updates, then moves the lateinit seekBar, which requires
     * onCreateView to have run; e.g. vol 0.3f sets progress 30.
     */
    fun playFromFavInView(vol : Float){

        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol

        startSound()

        seekBar.progress = (vol*100).toInt()
    }

    /**
     * The seek bar is moved only after the view exists. The change is made from code, so the
     * change listener sees fromUser false and does not repeat setVolume.
     */
    fun modifyVolumen(newVol : Float){
        initVol = newVol

        sound?.setVolume(newVol,newVol)

        if (fragmentCreated){
            seekBar.progress = (newVol * 100).toInt()
        }
    }


    /**
     * numOfSounds feeds the limit check, and checkPause decides whether a new sound starts paused.
     * addtoList and removefromList track sounds by their name string.
     */
    interface OnFragmentInteractionListener {
        fun numOfSounds() : Int
        fun showControl()
        fun showNotification()
        fun hideControl()
        fun hideNotification()
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun showToastNumMax()
        fun checkPause() : Boolean
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment White.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            White().apply {
                // The values go into the arguments bundle because the framework keeps arguments
                // when it re-creates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

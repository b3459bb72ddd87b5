/*
 * Fragment that plays one looping track through a LoopMediaPlayer, toggled by a button, with a
 * seek bar that sets its volume. The fields playing, initVol and sound are shared by the view
 * callbacks and by the public methods the host calls directly (stop, pause, play, playFromFav,
 * modifyVolumen). initMe must supply the listener before the button is used. Starting and stopping
 * report to the host through the listener so it can update its list, controls and notification.
 * fragmentCreated records whether onCreateView has run and seekBar has been assigned.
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


/**
 * The view code reads playing, so the button and seek bar match the current playback state when
 * the view is rebuilt.
 */
class Music2 : Fragment() {

    ///VARIABLES__________________________________________________________________________________
    private var param1: String? = null
    private var param2: String? = null
    var sound:LoopMediaPlayer?=null
    lateinit var button:LinearLayout
    lateinit var seekBar:SeekBar
    var playing=false
    val name = "Music2"
    val icon_playing = R.drawable.music_on
    val icon_not_playing = R.drawable.music_off
    val file_sound = R.raw.music2
    val this_layout = R.layout.addons_music2
    val this_color_page = R.color.colorMusic
    /**
     * Volume in the 0..1 range shared by the player and the seek bar; the seek bar shows it times
     * 100, so 0.5 appears as progress 50.
     */
    var initVol = 0.5f
    /**
     * Starting is refused when the host reports more than this many sounds: at 9 the sound starts,
     * at 10 the toast appears instead.
     */
    val numMaxOfSounds = 9
    private var listener: OnFragmentInteractionListener? = null
    var isFromTab = false
    /**
     * Becomes true once onCreateView has run; stop and modifyVolumen use it to avoid touching
     * views or the lateinit seekBar before they exist.
     */
    var fragmentCreated = false

    //___________________________________________________________________________________________

    //////INTERFACE/////////////////////////////////////////////////////////////////////////////
    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun numOfSounds():Int
        fun showControl()
        fun hideControl()
        fun checkPause():Boolean
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    ////MAIN METHODS
    /////////////////////////////////////////////////////////////////////////////////////////////


    fun initMe(context:Context){
        //listener call with element selected
        if (context is OnFragmentInteractionListener) {
            // Until this runs, listener is null, and the click handler and startSound dereference
            // it with !!.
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


        button = view.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = view.findViewById<SeekBar>(R.id.addonVolumen)



        // The view is rebuilt with a state that may have been changed while no view existed (for
        // example by playFromFav), so the visuals are set from playing here.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!playing) {
                    // The count comes from the host, and this fragment adds itself to the host's
                    // list only after a successful start.
                    if (listener?.numOfSounds()!! > numMaxOfSounds) {
                        listener?.showToastNumMax()
                    }else{
                        startSound()
                    }
                } else {
                    stopSound()
                }
            }
        })


        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)


        // Posting defers setProgress until the view is attached. A programmatic setProgress
        // reports fromUser as false, so it does not feed the volume back into the player.
        view.post(object : Runnable {
            override fun run() {
                view.findViewById<SeekBar>(R.id.addonVolumen).setProgress((initVol*100).toInt())
            }
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Only drags by the user change the volume. Progress 73 becomes 0.73 for both
                // channels and is kept in initVol for the next player.
                if(fromUser) {
                    val valor = progress / 100.00f
                    sound?.setVolume(valor, valor)
                    initVol = valor
                }


            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })



        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {

                when (event!!.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The page colour is tinted over the background while the finger is down.
                        // ACTION_UP and ACTION_CANCEL remove the tint.
                        v!!.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()

                    }
                    MotionEvent.ACTION_UP -> {
                        v!!.background.clearColorFilter()
                        v.invalidate()

                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v!!.background.clearColorFilter()
                        v.invalidate()

                    }

                }

                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false
            }
        })



        return view
    }


    fun startSound(){
        // A new player is created on each start with the current initVol. If the host reports it
        // is paused, the player is paused right after starting so it stays in step.
        sound = LoopMediaPlayer.create(context, file_sound , initVol)
        sound?.start()
        if(listener!!.checkPause())sound?.pause()
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)


    }

    fun stopSound(){

        // The player is stopped, reset and released, and sound keeps the released object until the
        // next start replaces it.
        sound?.stop();
        sound?.reset();
        sound?.release();
        playing=false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When the stop came from stop(), isFromTab skips removefromList. The flag is then cleared
        // so that later button stops do remove the entry.
        if(!isFromTab)listener?.removefromList(name)
        isFromTab=false
        listener?.hideControl()
        listener?.hideNotification()



    }

    fun pause(){
        sound?.pause();
    }
    fun play(){
        sound?.start();
    }


    /**
     * If no view was ever created, only the player is released, with no view or listener updates.
     * Otherwise the full stopSound path runs, flagged so the host list is left unchanged.
     */
    fun stop(){
        if(!fragmentCreated){
            sound?.stop();
            sound?.reset();
            sound?.release();
            playing=false
        }else{
            isFromTab = true
            stopSound()
        }


    }



    /**
     * Starts playback without touching any views and without the host pause check. The next
     * onCreateView shows the playing state because playing is set here.
     */
    fun playFromFav(ctx:Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound , vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Uses startSound, so this needs the view and seekBar to already exist.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())

        initVol = vol
        startSound()
        seekBar.setProgress((vol*100).toInt())
    }


    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        // The seek bar is only updated when it has been assigned, because reading the lateinit
        // field earlier would throw.
        if(fragmentCreated)seekBar.setProgress((newVol*100).toInt())
    }


    ///////////////////////////////////////////////////////////////////////////////////////////
    //////COMPANION
    ///////////////////////////////////////////////////////////////////////////////////////////
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Music2().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

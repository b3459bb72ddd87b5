/*
 * A fragment with a button that starts and stops a looping sound, and a seek bar that sets the
 * sound's volume while it plays. It reports each change to a host through the nested listener
 * interface. The state lives in playing, initVol and sound: startSound and stopSound update the
 * player, the views and the host together. The host can also drive the sound through stop,
 * playFromFav and modifyVolumen, which use fragmentCreated to tell whether the views exist. initMe
 * must run before any click or startSound, because those dereference listener with !!.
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
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"



class Vacuum : Fragment() {
    val name = "Vacuum"
    val icon_playing = R.drawable.vacuum_on
    val icon_not_playing = R.drawable.vacuum_off
    val file_sound = R.raw.vacuum
    val this_layout = R.layout.addons_vacuum
    val this_color_page = R.color.colorHouse
    lateinit var button : LinearLayout
    lateinit var seekBar : SeekBar

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * A new player is created on each startSound or playFromFav, and stopSound releases it.
     */
    var sound : LoopMediaPlayer? = null
    var playing = false
    /**
     * Volume from 0 to 1, shown on the seek bar as progress from 0 to 100; 0.5 appears as 50.
     */
    var initVol = .5F
    /**
     * The check uses >, so a start is refused only when the host reports 10 or more sounds; with 9
     * the sound still starts.
     */
    val numMaxOfSounds = 9
    /**
     * Set true in onCreateView and never cleared; once it is true, seekBar has been initialized.
     */
    var fragmentCreated = false
    /**
     * Set by stop just before stopSound so that stopSound skips removefromList, and cleared again
     * by stopSound.
     */
    var isFromTab = false


    /**
     * Throws a RuntimeException unless the context implements the listener, so a host that doesn't
     * implement it fails here and not at the first click.
     */
    fun initMe(context: Context){
        if (context is Vacuum.OnFragmentInteractionListener) {
            listener = context as Vacuum.OnFragmentInteractionListener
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
        val v =  inflater.inflate(this_layout, container, false)

        button = v.findViewById<LinearLayout>(R.id.addonButton)
        seekBar = v.findViewById<SeekBar>(R.id.addonVolumen)

        // The views are drawn from playing, so a sound started by playFromFav before this view
        // existed shows as active.
        if(!playing){
            //Cambiar imagen
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else{
            //Cambiar imagen
            v.findViewById<SeekBar>(R.id.addonVolumen).visibility=View.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing){

                // Throws a NullPointerException if initMe was never called.
                if(listener!!.numOfSounds() > numMaxOfSounds){
                    listener?.showToastNumMax()
                }
                else{
                    startSound()
                }

            }
            else{
                stopSound()
            }
        }

        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)
        // Posted so the progress is set once the view is attached; initVol 0.5 gives progress 50.
        v.post{v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()}
        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int, fromUser: Boolean
            ) {
                // Only user drags change the volume, so progress set in code (here, or in
                // modifyVolumen) does not feed back; progress 30 gives 0.3 on both channels.
                if(fromUser){

                    val res = (progress/100.0F)
                    sound?.setVolume(res, res)
                    initVol = res

                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Tints the background with the page color while pressed and clears the tint on up or
        // cancel; it returns false so the click listener still fires.
        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.getBackground().setColorFilter(
                        resources.getColor(this_color_page),
                        PorterDuff.Mode.SRC_ATOP
                    )
                    v.invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    v.getBackground().clearColorFilter()
                    v.invalidate()
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.getBackground().clearColorFilter()
                    v.invalidate()
                }
            }
            false
        })


        return v

    }

    /**
     * The player starts and is paused at once if the host reports a global pause, so playing is
     * true even while the sound is paused; view lookups use ?. because the view may not exist.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()

        if(listener!!.checkPause()){
            sound?.pause()
        }
        playing = true
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Tears down the player, restores the idle look, and hides the host's control and
     * notification.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility=View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab){
            listener?.removefromList(name)
        }
        isFromTab = false
        listener?.hideControl()
        listener?.hideNotification()

    }

    interface OnFragmentInteractionListener {
        fun checkPause() : Boolean

        fun showControl()

        fun showNotification()

        fun hideControl()

        fun hideNotification()

        fun addtoList(element : String)

        fun removefromList(element : String)

        fun numOfSounds() : Int

        fun showToastNumMax()
    }

    fun pause(){
        sound?.pause()
    }

    fun play(){
        sound?.start()
    }

    /**
     * Before any view exists, only the player is torn down, with no host callbacks; afterwards a
     * full stopSound runs but keeps the name in the host's list.
     */
    fun stop(){
        if(!fragmentCreated){
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
        else{
            isFromTab=true
            stopSound()
        }
    }

    /**
     * Unlike startSound, this skips the pause check and the view updates and uses the given
     * context, so it can run before the view exists.
     */
    fun playFromFav(ctx: Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing=true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, because seekBar is lateinit; 0.4 becomes progress 40.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol=vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    /**
     * seekBar is touched only after fragmentCreated, because before onCreateView it is
     * uninitialized; 0.75 becomes progress 75.
     */
    fun modifyVolumen(newVol: Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)

        if(fragmentCreated){
            seekBar.progress = (newVol * 100).toInt()
        }


    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Vacuum.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Vacuum().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

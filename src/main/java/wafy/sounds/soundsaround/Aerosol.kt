/*
 * Fragment that switches one looping ambient sound on and off and sets its volume, reporting to
 * its host through OnFragmentInteractionListener. initMe must attach the listener before any click
 * or startSound, because both dereference it with !!. The fields playing, initVol and sound hold
 * the playback state: onCreateView draws the button and seek bar from them, while startSound and
 * stopSound keep the player, the views and the host's list in step. pause, play, stop, playFromFav
 * and modifyVolumen act on the sound from outside, and fragmentCreated tells whether the
 * view-bound lateinit fields exist yet.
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
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [Aerosol.newInstance] factory method to
 * create an instance of this fragment.
 */
class Aerosol : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set in onCreateView; stop and modifyVolumen check it before touching view-bound state such
     * as the lateinit seekBar.
     */
    var fragmentCreated: Boolean=false
    /**
     * Set only by stop(); it makes the next stopSound skip removefromList and is then cleared to
     * false.
     */
    var isFromTab:Boolean=false

    /**
     * Binds the listener, throwing RuntimeException if the context does not implement the
     * interface.
     */
    fun initMe(context:Context){
        if (context is Aerosol.OnFragmentInteractionListener) {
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

    var sound: LoopMediaPlayer? = null

    val name: String ="Aerosol"
    val icon_playing: Int = R.drawable.aerosol_on
    val icon_not_playing: Int = R.drawable.aerosol_off
    val file_sound: Int = R.raw.aerosol
    val this_layout: Int = R.layout.addons_aerosol
    val this_color_page: Int = R.color.colorHouse
    var playing: Boolean = false
    /**
     * Volume fraction in 0..1; the seek bar shows it as a percentage, so 0.5 appears as progress
     * 50.
     */
    var initVol: Float = 0.5f
    lateinit var seekBar : SeekBar
    /**
     * The click handler uses a strict >, so with 9 sounds running a start is still allowed (9 > 9
     * is false) and it is refused only from 10 onward.
     */
    val numMaxOfSounds: Int = 9
    lateinit var button: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentCreated = true
        val layout: View = inflater.inflate(this_layout, container, false)


        button =  layout.findViewById(R.id.addonButton)
        seekBar = layout.findViewById(R.id.addonVolumen)

        // Restores the visuals from the playing state, so a recreated view matches a sound that is
        // already running or stopped.
        if(!playing) {
            (layout.findViewById(R.id.addonVolumen) as SeekBar).setVisibility(View.INVISIBLE)
            (layout.findViewById(R.id.addonIcon) as ImageView).setImageResource(icon_not_playing)
            (layout.findViewById(R.id.addonButton) as LinearLayout).setBackgroundResource(R.drawable.border_outfill)
        }else{
            (layout.findViewById(R.id.addonVolumen) as SeekBar).setVisibility(View.VISIBLE)

            (layout.findViewById(R.id.addonIcon) as ImageView).setImageResource(icon_playing)
            (layout.findViewById(R.id.addonButton) as LinearLayout).setBackgroundResource(R.drawable.border)
        }


        (layout.findViewById(R.id.addonButton) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!playing){
                    if(listener!!.numOfSounds() >numMaxOfSounds){
                        listener?.showToastNumMax()
                    }else {
                        startSound()
                    }
                }else{
                    stopSound()
                }
            }
        })

        (layout.findViewById(R.id.addonVolumen) as SeekBar).setPadding(2,0,2,0);

        // Posted to run on a later main-thread pass rather than during inflation; with initVol 0.5
        // the progress becomes 50.
        layout.post(Runnable {
            (layout.findViewById(R.id.addonVolumen) as SeekBar).setProgress((100*initVol).toInt())
        })

        (layout.findViewById(R.id.addonVolumen) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Only user drags change the volume, so programmatic setProgress calls here, in
                // modifyVolumen and in playFromFavInView do not feed back; for example, progress
                // 35 gives 0.35 on both channels.
                if(fromUser) {
                    val vol: Float = (progress.toFloat() / 100)
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        (layout.findViewById(R.id.addonButton) as LinearLayout).setOnTouchListener(object: View.OnTouchListener{
            // Tints the background on press and clears it on up or cancel; returning false leaves
            // the event unconsumed so the click listener still fires.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event!!.action) {
                    MotionEvent.ACTION_DOWN  -> {
                        v!!.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate()
                    }
                    MotionEvent.ACTION_UP ->{
                        v!!.background.clearColorFilter()
                        v.invalidate()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v!!.background.clearColorFilter()
                        v.invalidate()
                    }
                }

                return false
            }

        })
        return layout
    }

    fun startSound(){
        // A new player is created on each start at the current initVol; if the host reports a
        // pause, it is paused at once so it matches the others.
        sound = LoopMediaPlayer.create(context,file_sound,initVol)
        sound?.start()

        if(listener!!.checkPause()){
            sound?.pause()
        }

        playing = true
        (view?.findViewById(R.id.addonVolumen) as SeekBar?)?.setVisibility(View.VISIBLE)
        (view?.findViewById(R.id.addonIcon) as ImageView?)?.setImageResource(icon_playing)
        (view?.findViewById(R.id.addonButton) as LinearLayout?)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops and releases the player, then resets the views through safe calls, so it also works
     * when no view exists.
     */
    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        (view?.findViewById(R.id.addonVolumen) as SeekBar?)?.setVisibility(View.INVISIBLE)
        (view?.findViewById(R.id.addonIcon) as ImageView?)?.setImageResource(icon_not_playing)
        (view?.findViewById(R.id.addonButton) as LinearLayout?)?.setBackgroundResource(R.drawable.border_outfill)

        // A stop coming from stop() leaves the host's list untouched, though hideControl and
        // hideNotification still run.
        if(!isFromTab){
            listener?.removefromList(name)
        }
        isFromTab =false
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
     * Before any view is created, it only tears down the player and clears playing, with no
     * listener callbacks; otherwise it flags isFromTab and goes through stopSound.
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
     * Starts playback with the given context and volume, without updating views and without
     * consulting checkPause.
     */
    fun playFromFav(ctx:Context, vol:Float){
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
     * Needs onCreateView to have run, since seekBar is lateinit. initVol is set first so
     * startSound builds the player at that volume.
     */
    fun playFromFavInView(vol:Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol*100).toInt()



    }

    /**
     * Updates the stored and live volume; the seek bar is moved only once the view has been
     * created, e.g. 0.8 becomes progress 80.
     */
    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol,newVol)
        if(fragmentCreated){
            seekBar.setProgress((100* newVol).toInt())
        }
    }

    /**
     * Host callbacks covering the sound count limit, the list of active sound names, control and
     * notification visibility, and the global pause state.
     */
    interface OnFragmentInteractionListener {

        fun numOfSounds():Int
        fun showToastNumMax()

        fun addtoList(soundName:String)
        fun removefromList(soundName:String)
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun checkPause():Boolean


    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Aerosol.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Aerosol().apply {
                // Stores both parameters in the arguments Bundle so onCreate can read them back,
                // including after the fragment is recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

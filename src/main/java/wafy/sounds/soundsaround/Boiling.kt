/*
 * Runs one looping ambient sound as a toggle tile: a button starts or stops a LoopMediaPlayer for
 * the boiling sound, and a seek bar, shown only while playing, sets its volume. The host context
 * must be attached through initMe as an OnFragmentInteractionListener. Each start and stop reports
 * to the host (active list, controls, notification), and starts first ask it for the sound count
 * and the pause state. The fields playing, initVol and sound let outside callers (stop,
 * playFromFav, modifyVolumen) drive playback whether or not the view exists, and fragmentCreated
 * tells which path applies.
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
 * A simple [Fragment] subclass.
 * Use the [Boiling.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class Boiling : Fragment() {
    /**
     * Created afresh by startSound or playFromFav; the ?. calls make pause, play and stop do
     * nothing before any start.
     */
    var sound: LoopMediaPlayer? = null
    private var listener: OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    var playing = false
    val name = "Boiling"
    /**
     * Volume shared by the seek bar and the player, from 0.0 to 1.0; the seek bar shows it times
     * 100, so 0.5 appears as progress 50.
     */
    var initVol:Float = 0.5f
    val icon_playing = R.drawable.boiling_on
    val icon_not_playing = R.drawable.boiling_off
    val file_sound = R.raw.boiling
    val this_layout = R.layout.addons_boiling
    val this_color_page = R.color.colorWater
    /**
     * Compared with the host's count using >, so a count of 9 still lets this sound start and a
     * count of 10 blocks it.
     */
    val numMaxOfSounds = 9
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar


    /**
     * Must run before the button is clicked or startSound is called, since both dereference
     * listener with !!; a context that is not a listener throws RuntimeException.
     */
    fun initMe(context: Context){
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ):View? {
        // Marks that views exist; stop and modifyVolumen check this before touching seekBar or the
        // layout.
        fragmentCreated = true
        // Inflate the layout for this fragment
        val view: View? = inflater.inflate(this_layout, container, false)
        button = view!!.findViewById(R.id.addonButton)
        seekBar = view.findViewById(R.id.addonVolumen)

        // Restores the look that matches playing, since the view can be rebuilt while the sound
        // keeps running.
        if(!playing){
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        }
        else{
            view.findViewById<SeekBar>(R.id.addonVolumen).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            view.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }

        view.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener {
            if(!playing) {
                if(listener!!.numOfSounds()>numMaxOfSounds) listener?.showToastNumMax()
                else {
                    startSound()
                }
            } else{
                stopSound()
            }
        }
        view.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        // Deferred with post so the progress is set on the UI thread after the current work;
        // because this change is not fromUser, the listener below does not reapply the volume.
        view.post(Runnable {
            view.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol*100).toInt()
        })

        view.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progresValue: Int, fromUser: Boolean) {
                // Only user drags reach the player, so programmatic updates from modifyVolumen or
                // playFromFavInView do not loop back; progress 30 gives 0.3 on both channels.
                if(fromUser){
                    val vol = progresValue/100f
                    if(sound != null) this@Boiling.sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }
            override fun onStartTrackingTouch(p0: SeekBar?) {
            }
            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        view.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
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
                // Returning false leaves the event unconsumed so the click listener still toggles;
                // the tint only marks the pressed state and is cleared on up or cancel.
                return false
            }
        })
        return view

    }

    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // If the host is paused, the new player is paused right after starting, so it joins the
        // paused group instead of playing alone.
        if (listener!!.checkPause()) {
            sound?.pause()
        }
        playing = true

        // The ?. chain skips these updates when no view exists.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(this.name)
    }

    fun stopSound(){
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        // When stop() led here, isFromTab suppresses removefromList; the flag is cleared right
        // after so a later button stop reports the removal again.
        if(!isFromTab) listener?.removefromList(this.name)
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
     * Picks a path by whether a view was inflated: without one it only releases the player and
     * clears playing, leaving the host untouched; with one it goes through stopSound flagged as
     * coming from a tab.
     */
    fun stop(){
        if(!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        }
        else {
            isFromTab = true
            stopSound()
        }
    }

    var isFromTab = false

    // Set once the view has been inflated
    var fragmentCreated = false

    /**
     * Starts playback from a given context and volume without touching views, so it works before
     * onCreateView; unlike startSound it does not check the host's pause state.
     */
    fun playFromFav(ctx: Context, vol:Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, initVol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(this.name)
    }

    /**
     * Needs the view, because seekBar is lateinit and throws if onCreateView has not run; initVol
     * is set first so startSound opens the player at vol, for example 0.7 becomes progress 70.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW", vol.toString())
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    fun modifyVolumen(newVol:Float){
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        // Updates the seek bar only after inflation, since the lateinit field is unset before
        // that.
        if(fragmentCreated) seekBar.progress = (newVol * 100).toInt()
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun addtoList(nameOfElement: String)
        fun removefromList(nameOfElement: String)
        fun checkPause(): Boolean
        fun numOfSounds(): Int
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Boiling.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Boiling().apply {
                // These values are read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

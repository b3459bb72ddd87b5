/*
 * Fragment that switches one looping piano sound on and off and lets the user set its volume with
 * a seek bar. onCreateView builds the toggle button and slider to match the playing flag, and each
 * tap calls startSound or stopSound. Those methods create or tear down the LoopMediaPlayer, update
 * whatever view exists and report to the host through OnFragmentInteractionListener. initVol is
 * the shared volume used by the slider, favourites playback and modifyVolumen. The host must call
 * initMe before any tap or startSound, because those paths dereference listener with !!.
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

class Piano1 : Fragment() {

    var playing: Boolean = false;
    private var listener: Piano1.OnFragmentInteractionListener? = null
    private var param1: String? = null
    private var param2: String? = null
    val name: String = "Piano1"

    lateinit var button: LinearLayout;
    lateinit var seekBar: SeekBar

    val icon_playing = R.drawable.piano_on
    val icon_not_playing = R.drawable.piano_off
    val file_sound = R.raw.piano1

    val this_layout  = R.layout.addons_piano1
    val this_color_page = R.color.colorMusic;

    var sound: LoopMediaPlayer? = null

    var fragmentCreated : Boolean = false
    var isFromTab : Boolean = false


    /**
     * Volume in the 0..1 range; the slider shows it as 0..100 progress, so 0.5 appears as 50.
     */
    var initVol = 0.5f;
    /**
     * A tap refuses to start only when the listener's count is above this value: with 9 sounds
     * playing it still starts, with 10 it shows the toast.
     */
    val numMaxOfSounds  = 9;


    /**
     * Stores the host as listener, or throws RuntimeException when the context does not implement
     * the interface.
     */
    fun initMe(context: Context) {
        when (context) {
            is OnFragmentInteractionListener -> {
                listener = context
            }
            else -> {
                throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
            }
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
     * Sets fragmentCreated so that stop and modifyVolumen know a view and seekBar exist.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentCreated = true
        var v: View = inflater.inflate(this_layout, container, false)
        button = v.findViewById(R.id.addonButton)
        seekBar = v.findViewById(R.id.addonVolumen)

        // The new view mirrors the playing flag, so a sound started before the view existed (for
        // example by playFromFav) shows as on.
        if (playing == false) {
            v.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.INVISIBLE)
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill);
        } else {
            v.findViewById<SeekBar>(R.id.addonVolumen).setVisibility(View.VISIBLE)
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border);

        }
        v.findViewById<LinearLayout>(R.id.addonButton).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (playing == false) {
                            if(listener!!.numOfSounds()>numMaxOfSounds){
                                listener?.showToastNumMax();
                            }
                            else{
                                startSound();
                            }

                        } else {
                            stopSound();
                        }
                    }
                })

        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2,0,2,0)

        fun setVol(){
            v.findViewById<SeekBar>(R.id.addonVolumen).setProgress((100*initVol).toInt())
        }
        // Posted to the view's queue, so the slider receives initVol after this method has
        // returned.
        v?.post(Runnable {
            setVol()
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user change the volume. Programmatic setProgress calls from
                // setVol, playFromFavInView and modifyVolumen pass fromUser false and do not feed
                // back here. For example, progress 30 gives 0.3 on both channels.
                if (fromUser) {
                    var vol = progress.toFloat() / 100
                    sound?.setVolume(vol, vol)
                    initVol = vol
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        v.findViewById<LinearLayout>(R.id.addonButton)
                .setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {

                        // Tints the button while pressed and clears the tint on release or cancel.
                        // It returns false so the click listener still receives the tap.
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                v.background.setColorFilter(getResources().getColor(this_color_page), PorterDuff.Mode.SRC_ATOP)
                                v.invalidate()
                            }
                            MotionEvent.ACTION_UP -> {
                                v.background.clearColorFilter()
                                v.invalidate()
                            }
                            MotionEvent.ACTION_CANCEL ->{
                                v.background.clearColorFilter()
                                v.invalidate()
                            }
                        }
                        return false
                    }
                })
        return v
    }
    /**
     * Always builds a fresh player at initVol. If the host reports a paused state, the sound is
     * started and paused at once so it joins that state. The view lookups use ?. so this also runs
     * when there is no view.
     */
    fun startSound(){
        sound = LoopMediaPlayer.create(context, file_sound,this.initVol)
        sound?.start();
        if (listener!!.checkPause()) {
            sound?.pause();
        }
        playing = true;
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.VISIBLE);
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing);
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border);
        listener?.showControl();
        listener?.showNotification();
        listener?.addtoList(this.name);
    }

    /**
     * Stops, resets and releases the player in that order. The name is left in the host's list
     * when isFromTab was set by stop(). The flag is then cleared, so the next stop made by the
     * user removes the name again.
     */
    fun stopSound(){
        sound?.stop();
        sound?.reset();
        sound?.release();
        playing = false;
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.setVisibility(View.INVISIBLE);
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing);
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)
        if(!isFromTab){
            listener?.removefromList(this.name);
        }
        isFromTab = false;
        listener?.hideControl();
        listener?.hideNotification();
    }

    /**
     * Host callbacks: the pause state, the control and notification display, the sound count for
     * the limit, and the list of playing names keyed by name.
     */
    interface OnFragmentInteractionListener {
        fun checkPause(): Boolean
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun numOfSounds(): Int
        fun showToastNumMax()
        fun addtoList(element : String)
        fun removefromList(element : String)

    }

    fun pause() {
        sound?.pause();

    }

    fun play() {
        sound?.start();
    }

    /**
     * Without a created view, this only tears down the player and clears playing, with no listener
     * calls. Otherwise it marks isFromTab, so stopSound keeps the name in the list.
     */
    fun stop() {
        if(fragmentCreated==false){
            sound?.stop();
            sound?.reset();
            sound?.release()
            playing = false;

        }
        else{
            isFromTab = true;
            stopSound();
        }
    }

    /**
     * Plays with the given context and volume without touching any view or checking the pause
     * state. It still registers the name with the listener.
     */
    fun playFromFav(ctx : Context, vol: Float){
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound,vol);
        sound?.start();
        playing = true;
        Log.d("STAAAAART","FAAV");
        listener?.showControl();
        listener?.showNotification();
        listener?.addtoList(this.name);
    }
    /**
     * Sets initVol before startSound so the player is created at the favourite volume. It then
     * moves the slider to match, for example 0.8 becomes progress 80.
     */
    fun playFromFavInView(vol: Float){
        Log.d("VOOOOOOOOOLINVIEW",vol.toString());
        initVol = vol
        startSound();
        seekBar?.setProgress((100*vol).toInt())
    }

    /**
     * Changes the live player's volume. The slider is updated only once a view has been created,
     * because seekBar is lateinit.
     */
    fun modifyVolumen(newVol : Float){
        initVol = newVol;
        sound?.setVolume(newVol,newVol);

        if(fragmentCreated==true){
            seekBar?.setProgress((100*newVol).toInt())
        }
    }


    /**
     * Factory that passes the two strings as arguments, which onCreate reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Piano1().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

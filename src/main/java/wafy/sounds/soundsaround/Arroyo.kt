/*
 * Builds one toggle tile that starts and stops a looping water sound and shows its on/off state. A
 * click on the tile calls startSound or stopSound, which swap the icon, background and slider
 * visibility and report to the host listener. The host must pass itself to initMe before any click
 * or start, because the listener is dereferenced with !! there. The slider maps progress 0–100 to
 * volume 0.0–1.0 and keeps initVol current, so a new player or a rebuilt view starts at the last
 * volume. The stop, play and volume methods also work when no view exists yet.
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

class Arroyo : Fragment() {
    /**
     * Read by onCreateView to pick the on or off look, so a rebuilt view matches the sound's
     * state.
     */
    var playing: Boolean = false
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Replaced by a new player on every start; stopSound releases the old one but leaves this
     * reference set.
     */
    var sound: LoopMediaPlayer? = null
    lateinit var button: LinearLayout
    lateinit var seekBar: SeekBar
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set once a view has been built and never cleared. stop and modifyVolumen use it to decide
     * whether view fields such as seekBar may be touched.
     */
    var fragmentCreated: Boolean = false
    /**
     * Set by stop so that stopSound skips removefromList. stopSound clears it again after one use.
     */
    var isFromTab = false

    val name = "Arroyo"
    val icon_playing = R.drawable.arroyo_on
    val icon_not_playing = R.drawable.arroyo_off
    val file_sound = R.raw.arroyo
    val this_layout = R.layout.addons_arroyo
    val this_color_page = R.color.colorWater

    /**
     * Volume from 0.0 to 1.0, used as the starting volume of each new player. A value of 0.5 shows
     * as slider progress 50.
     */
    var initVol: Float = 0.5f

    val numMaxOfSounds = 9

    /**
     * Throws unless the context implements the listener. There is no onAttach, so this call is the
     * only way the listener gets set.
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

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val v: View

        fragmentCreated = true

        // Inflate the layout for this fragment
        v = inflater.inflate(this_layout, container, false)

        button = v.findViewById(R.id.addonButton)
        seekBar = v.findViewById(R.id.addonVolumen)

        // Applies the current state to the freshly inflated view. The slider is hidden while the
        // sound is off.
        if (!playing) {
            seekBar.visibility = View.INVISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_not_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border_outfill)
        } else {
            seekBar.visibility = View.VISIBLE
            v.findViewById<ImageView>(R.id.addonIcon).setImageResource(icon_playing)
            v.findViewById<LinearLayout>(R.id.addonButton).setBackgroundResource(R.drawable.border)
        }


        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v : View) {
                if (!playing) {
                    // Starts only while the host reports 9 sounds or fewer. For example, with 9
                    // running a click still starts this one, and with 10 it shows the limit toast
                    // instead.
                    if (listener!!.numOfSounds() <= numMaxOfSounds) {
                        startSound()
                    } else {
                        listener?.showToastNumMax()
                    }
                }
                else {
                    stopSound()
                }
            }
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setPadding(2, 0, 2, 0)

        // Sets the slider from initVol on a later pass of the view's queue. The change is not from
        // the user, so the handler below does not reapply the volume.
        v.post(object : Runnable {
            override fun run() {
                v.findViewById<SeekBar>(R.id.addonVolumen).progress = (initVol * 100).toInt()
            }
        })

        v.findViewById<SeekBar>(R.id.addonVolumen).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Progress 35 gives volume 0.35 on both channels. It is also stored in initVol
                    // so the next start uses it.
                    val newVol = ((progress.toFloat()) / 100.0f)
                    sound?.setVolume(newVol, newVol)
                    initVol = newVol
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar) {}

            override fun onStopTrackingTouch(seek: SeekBar) {}
        })

        v.findViewById<LinearLayout>(R.id.addonButton).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Tints the tile's background while the finger is down. Up or cancel
                        // clears the tint.
                        v.background.setColorFilter(resources.getColor(this_color_page), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                    }
                    MotionEvent.ACTION_UP -> {
                        v.background.clearColorFilter(); v.invalidate();
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter(); v.invalidate();
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        })

        return v
    }

    interface OnFragmentInteractionListener {
        fun addtoList(element: String)
        fun removefromList(element: String)
        fun checkPause(): Boolean
        fun numOfSounds(): Int
        fun showControl()
        fun hideControl()
        fun showNotification()
        fun hideNotification()
        fun showToastNumMax()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment Arroyo.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                Arroyo().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    fun startSound() {
        sound = LoopMediaPlayer.create(context, file_sound, initVol)
        sound?.start()
        // If the host is paused, the new loop is paused at once so it stays in step with the other
        // sounds.
        if (listener!!.checkPause()) {
            sound?.pause()
        }

        playing = true

        // The safe calls skip the view updates when no view exists.
        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border)

        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Stops, resets and releases the player, then clears the UI and tells the host to hide its
     * control and notification.
     */
    fun stopSound() {
        sound?.stop()
        sound?.reset()
        sound?.release()
        playing = false

        view?.findViewById<SeekBar>(R.id.addonVolumen)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.addonIcon)?.setImageResource(icon_not_playing)
        view?.findViewById<LinearLayout>(R.id.addonButton)?.setBackgroundResource(R.drawable.border_outfill)

        if (!isFromTab) {
            listener?.removefromList(name)
        }
        isFromTab = false

        listener?.hideControl()
        listener?.hideNotification()
    }

    fun pause() {
        sound?.pause()
    }

    fun play() {
        sound?.start()
    }

    fun stop() {
        // Without a view, the player is only released. No UI work or listener calls happen, and
        // the host's list is left unchanged.
        if (!fragmentCreated) {
            sound?.stop()
            sound?.reset()
            sound?.release()
            playing = false
        } else {
            isFromTab = true
            stopSound()
        }
    }

    /**
     * Starts from a saved volume without touching any view, so it works before onCreateView has
     * run.
     */
    fun playFromFav(ctx: Context, vol: Float) {
        initVol = vol
        sound = LoopMediaPlayer.create(ctx, file_sound, vol)
        sound?.start()
        playing = true
        Log.d("STAAAAART", "FAAV")
        listener?.showControl()
        listener?.showNotification()
        listener?.addtoList(name)
    }

    /**
     * Needs onCreateView to have run, since seekBar is lateinit and would throw otherwise.
     */
    fun playFromFavInView(vol: Float) {
        Log.d("VOOOOOOOOOLINVIEW", "${vol}")
        initVol = vol
        startSound()
        seekBar.progress = (vol * 100).toInt()
    }

    fun modifyVolumen(newVol: Float) {
        initVol = newVol
        sound?.setVolume(newVol, newVol)
        if (fragmentCreated) {
            // The slider is updated only when a view has been built, because seekBar is not
            // initialized before that.
            seekBar.progress = (newVol * 100).toInt()
        }
    }
}

/*
 * Shows the noise page. While its view is being created, it places the five noise fragments white,
 * pink, brown, violet and gray into their containers through one fragment transaction, then
 * inflates its own layout. Once the view exists, an info button opens a dialog built from a
 * separate layout. The dialog's two link texts launch a browser on external articles, and its
 * close text dismisses it.
 */
package wafy.sounds.soundsaround

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment

class NoiseFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        initSoundsViews()
        return inflater.inflate(R.layout.fragment_noise, container, false)
    }
        // Adds each noise fragment to its container, or re-attaches it if already added
        private fun initSoundsViews() {
            // One transaction gathers all five changes, so they are applied together by a single
            // commit().
            val transaction = manager.beginTransaction()
            // A fragment can only be added once. On a later call, for example when this view is
            // rebuilt, detaching and re-attaching it makes that fragment destroy and recreate its
            // own view.
            if (!white.isAdded) {
                transaction.add(R.id.white_, white)
            } else {
                transaction.detach(white).attach(white)
            }
            if (!pink.isAdded) {
                transaction.add(R.id.pink_, pink)
            } else {
                transaction.detach(pink).attach(pink)
            }
            if (!brown.isAdded) {
                transaction.add(R.id.brown_, brown)
            } else {
                transaction.detach(brown).attach(brown)
            }
            if (!violet.isAdded) {
                transaction.add(R.id.violet_, violet)
            } else {
                transaction.detach(violet).attach(violet)
            }
            if (!gray.isAdded) {
                transaction.add(R.id.gray_, gray)
            } else {
                transaction.detach(gray).attach(gray)
            }

            // commit() schedules the transaction on the main thread instead of running it before
            // this method returns.
            transaction.commit()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fragment's view is set once onCreateView returns, which is why the non-null
        // assertion holds here.
        val showInfo: Button = this.view!!.findViewById(R.id.btnNoiseInfo)
        showInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val viewInflated: View =
                    LayoutInflater.from(context).inflate(R.layout.info_noise_dialog, null)

                val builder =
                    AlertDialog.Builder(context)
                builder.setView(viewInflated)
                // show() both creates and displays the dialog. Its content views exist only after
                // this call, so the findViewById lookups below must come after it.
                val dialog = builder.show()

                val btnArticleNoise: TextView =
                    dialog.findViewById<View>(R.id.btnArticleNoise) as TextView
                btnArticleNoise.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Both link texts build an ACTION_VIEW intent on a fixed article address,
                        // so the system picks an app such as a browser to open it.
                        val browserIntent =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.cnet.com/news/white-noise-pink-noise-blue-noise-brown-noise/")
                            )
                        startActivity(browserIntent)
                    }
                })
                val btnLink: TextView =
                    dialog.findViewById<View>(R.id.btnLink) as TextView
                btnLink.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val browserIntent =
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.columbiaindiahospitals.com/health-articles/harmful-effects-listening-music-earphones-headphones")
                            )
                        startActivity(browserIntent)
                    }
                })
                val btnClose: TextView =
                    dialog.findViewById<View>(R.id.btnClose) as TextView
                btnClose.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                    }
                })
            }
        })
    }
}

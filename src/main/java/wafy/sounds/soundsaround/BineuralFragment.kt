/*
 * Shows a screen of binaural sounds: nine sound fragments are placed into their own containers in
 * this layout, and an info button opens a dialog with article links. onCreateView queues one
 * transaction for the nine children before it inflates the layout. onViewCreated then wires the
 * info button. The children are not created here and may already be added from an earlier showing,
 * so each is checked with isAdded first.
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

class BineuralFragment : Fragment() {

    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The transaction is built before the layout is inflated. commit() only schedules it, so
        // the container views exist in this fragment's layout by the time the transaction runs.
        initSoundsViews()
        return inflater.inflate(R.layout.fragment_bineural, container, false)
    }

    // Adds each binaural sound fragment to its container, or re-attaches it if already added
    private fun initSoundsViews() {
        // Each of the nine children goes through this single transaction, so they are all added or
        // refreshed together.
        val transaction = manager.beginTransaction()

        if (!deepSleep.isAdded) {
            transaction.add(R.id.deep_sleep, deepSleep)
        } else {
            // Detaching and then attaching in one transaction tears down the child's old view and
            // builds a new one, so it lands in the newly inflated container.
            transaction.detach(deepSleep)
            transaction.attach(deepSleep)
        }

        if (!painRelief.isAdded) {
            transaction.add(R.id.pain_relief, painRelief)
        } else {
            transaction.detach(painRelief)
            transaction.attach(painRelief)
        }

        if (!meditation.isAdded) {
            transaction.add(R.id.meditation_, meditation)
        } else {
            transaction.detach(meditation)
            transaction.attach(meditation)
        }

        if (!creativity.isAdded) {
            transaction.add(R.id.creativity_, creativity)
        } else {
            transaction.detach(creativity)
            transaction.attach(creativity)
        }

        if (!deepRelaxation.isAdded) {
            transaction.add(R.id.deep_relaxation, deepRelaxation)
        } else {
            transaction.detach(deepRelaxation)
            transaction.attach(deepRelaxation)
        }

        if (!streesReduction.isAdded) {
            transaction.add(R.id.strees_reduction, streesReduction)
        } else {
            transaction.detach(streesReduction)
            transaction.attach(streesReduction)
        }

        if (!positiveThinking.isAdded) {
            transaction.add(R.id.positive_thinking, positiveThinking)
        } else {
            transaction.detach(positiveThinking)
            transaction.attach(positiveThinking)
        }

        if (!attention.isAdded) {
            transaction.add(R.id.attention_, attention)
        } else {
            transaction.detach(attention)
            transaction.attach(attention)
        }

        if (!active.isAdded) {
            transaction.add(R.id.active_, active)
        } else {
            transaction.detach(active)
            transaction.attach(active)
        }

        // commit() runs the transaction later on the main thread, not at once; the children do not
        // show until the host's view exists.
        transaction.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() is non-null here because onViewCreated runs after onCreateView has
        // returned a view.
        requireView().findViewById<Button>(R.id.btnNoiseInfo).setOnClickListener {
            val mInflater = LayoutInflater.from(context)
            // Inflated with no parent because the AlertDialog owns the view once setView is
            // called.
            val mView = mInflater.inflate(R.layout.info_binaural_dialog, null)
            val mBuilder = AlertDialog.Builder(context)
            mBuilder.setView(mView)
            // show() both builds and displays the dialog, so the link buttons can be looked up
            // from it straight away.
            val mDialog = mBuilder.show()

            mDialog.findViewById<TextView>(R.id.btnArticle1).setOnClickListener {
                // Each link button fires an implicit view intent, so the system picks an app to
                // open the address.
                val openTown1 = Intent("android.intent.action.VIEW", Uri.parse("https://www.healthline.com/health-news/your-brain-on-binaural-beats#4"))
                startActivity(openTown1)
            }

            mDialog.findViewById<TextView>(R.id.btnArticle2).setOnClickListener {
                val openTown2 = Intent("android.intent.action.VIEW", Uri.parse("https://www.medicalnewstoday.com/articles/320019"))
                startActivity(openTown2)
            }

            mDialog.findViewById<TextView>(R.id.btnArticle3).setOnClickListener {
                val openTown3 = Intent("android.intent.action.VIEW", Uri.parse("https://howtolucid.com/are-binaural-beats-dangerous-this-may-surprise-you/"))
                startActivity(openTown3)
            }

            mDialog.findViewById<TextView>(R.id.btnLink).setOnClickListener {
                val openTown4 = Intent("android.intent.action.VIEW", Uri.parse("https://www.columbiaindiahospitals.com/health-articles/harmful-effects-listening-music-earphones-headphones"))
                startActivity(openTown4)
            }

            // Dismissing closes only the dialog; the screen and its sound fragments stay as they
            // are.
            mDialog.findViewById<TextView>(R.id.btnClose).setOnClickListener {
                mDialog.dismiss()
            }
        }
    }
}

/*
 * Hosts eight sound fragments, each in its own container of the fragment_asia layout. On every
 * view creation it adds each fragment once, or rebuilds a fragment's view if it is already added,
 * all in a single transaction. This lets the fragments keep their own state, such as whether they
 * play, across visits to this page.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A simple [Fragment] subclass.
 */
class AsiaFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        initSoundsViews()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_asia, container, false)
    }

    private fun initSoundsViews() {
        // For each fragment, the first visit adds it to its container. Later visits detach and
        // reattach it instead, which tears down and recreates its view so the view reflects the
        // fragment's current state. Adding it a second time would throw because it is already
        // added.
        val transaction = manager.beginTransaction()
        if(!zenBell.isAdded) transaction.add(R.id.zen_bell, zenBell) else transaction.detach(zenBell).attach(zenBell)
        if(!ohm.isAdded)transaction.add(R.id.ohm, ohm) else transaction.detach(ohm).attach(ohm)
        if(!smallGong.isAdded)transaction.add(R.id.small_gong, smallGong) else transaction.detach(smallGong).attach(smallGong)
        if(!largeGong.isAdded)transaction.add(R.id.large_gong, largeGong) else transaction.detach(largeGong).attach(largeGong)
        if(!singingBowl.isAdded)transaction.add(R.id.singing_bowl, singingBowl) else transaction.detach(singingBowl).attach(singingBowl)
        if(!flautaAsia.isAdded)transaction.add(R.id.flauta_asia, flautaAsia) else transaction.detach(flautaAsia).attach(flautaAsia)
        if(!windchimeBamboo.isAdded)transaction.add(R.id.windchime_bamboo, windchimeBamboo) else  transaction.detach(windchimeBamboo).attach(windchimeBamboo)
        if(!mediumGong.isAdded)transaction.add(R.id.medium_gong, mediumGong) else transaction.detach(mediumGong).attach(mediumGong)
        // commit schedules the transaction to run later rather than running it at once.
        transaction.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}

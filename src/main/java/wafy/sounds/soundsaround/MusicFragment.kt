/*
 * Attaches eight child fragments (piano1, guitar2, violin1, harp, piano2, music1, piano3, music2)
 * into their matching container ids whenever this fragment's view is created. Each one is added
 * the first time, and on later passes it is detached and re-attached in the same transaction, so
 * its onCreateView runs again and rebuilds its view.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

class MusicFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        initSoundsViews()
        return inflater.inflate(R.layout.fragment_music, container, false)

    }

    private fun initSoundsViews() {
        // All eight changes go into one transaction and are applied together by the single commit
        // at the end.
        val transaction = manager.beginTransaction()

        // isAdded picks the case: a fragment not yet added goes into its container, while an added
        // one is detach/attach cycled to recreate its view.
        if (!piano1.isAdded) transaction.add(R.id.piano1, piano1) else transaction.detach(piano1).attach(piano1)
        if (!guitar2.isAdded) transaction.add(R.id.guitar2, guitar2) else transaction.detach(guitar2).attach(guitar2)
        if (!violin1.isAdded) transaction.add(R.id.violin1, violin1) else transaction.detach(violin1).attach(violin1)
        if (!harp.isAdded) transaction.add(R.id.harp, harp) else transaction.detach(harp).attach(harp)
        if (!piano2.isAdded) transaction.add(R.id.piano2, piano2) else transaction.detach(piano2).attach(piano2)
        if (!music1.isAdded) transaction.add(R.id.music1, music1) else transaction.detach(music1).attach(music1)
        if (!piano3.isAdded) transaction.add(R.id.piano3, piano3) else transaction.detach(piano3).attach(piano3)
        if (!music2.isAdded) transaction.add(R.id.music2, music2) else transaction.detach(music2).attach(music2)

        transaction.commit()


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}

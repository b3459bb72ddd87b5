/*
 * Shows the forest sound page: it inflates its layout and places nine sound fragments into their
 * slots within a single transaction.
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
class ForestFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        initSoundsViews()
        // initSoundsViews runs before inflation, which works because commit only schedules the
        // transaction, so it executes after this view is in place.
        return inflater.inflate(R.layout.fragment_forest, container, false)
    }

    //start views
    private fun initSoundsViews() {
        // For each fragment, a first visit adds it to its slot id. Later visits detach and
        // reattach it, which rebuilds its view inside the freshly inflated slot.
        val trans = manager.beginTransaction()

        if(!cricket.isAdded())
            trans.add(R.id.cricket, cricket)
        else
            trans.detach(cricket).attach(cricket)

        if(!fire.isAdded())
            trans.add(R.id.fire, fire)
        else
            trans.detach(fire).attach(fire)

        if(!frog.isAdded())
            trans.add(R.id.frog, frog)
        else
            trans.detach(frog).attach(frog)

        if(!bugs.isAdded())
            trans.add(R.id.bugs, bugs)
        else
            trans.detach(bugs).attach(bugs)

        if(!cave.isAdded())
            trans.add(R.id.cave, cave)
        else
            trans.detach(cave).attach(cave)

        if(!wolf.isAdded())
            trans.add(R.id.wolf, wolf)
        else
            trans.detach(wolf).attach(wolf)

        if(!owl.isAdded())
            trans.add(R.id.owl, owl)
        else
            trans.detach(owl).attach(owl)

        if(!coyote.isAdded())
            trans.add(R.id.coyote, coyote)
        else
            trans.detach(coyote).attach(coyote)

        if(!cicada.isAdded())
            trans.add(R.id.cicada, cicada)
        else
            trans.detach(cicada).attach(cicada)

        // One commit applies all nine placements together.
        trans.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


}

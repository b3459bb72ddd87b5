/*
 * A fragment whose view hosts seven child fragments, each in its own container in fragment_wind.
 * initSoundsViews runs inside onCreateView before the layout is inflated and batches every child
 * into one transaction from manager. A child not yet added is added to its container. A child that
 * is already added is detached and reattached, which makes it build its view again.
 */
package wafy.sounds.soundsaround

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class WindFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This runs before inflation; commit only schedules the transaction and does not execute
        // it immediately.
        initSoundsViews()

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wind, container, false)
    }
    private fun initSoundsViews(){
        val transaction = manager.beginTransaction()
        if(!windHowling.isAdded){
            transaction.add(R.id.wind_howling,windHowling)
        }else{
            // Detaching and reattaching destroys the child's view and makes it run onCreateView
            // again, so the view is rebuilt from that fragment's current state.
            transaction.detach(windHowling).attach(windHowling)
        }
        if(!windchimeMetal.isAdded){
            transaction.add(R.id.windchime_metal,windchimeMetal)
        }else{
            transaction.detach(windchimeMetal).attach(windchimeMetal)
        }
        if(!windMountain.isAdded){
            transaction.add(R.id.wind_mountain,windMountain)
        }else{
            transaction.detach(windMountain).attach(windMountain)
        }
        if(!windchimeCeramic.isAdded){
            transaction.add(R.id.windchime_ceramic,windchimeCeramic)
        }else{
            transaction.detach(windchimeCeramic).attach(windchimeCeramic)
        }
        if(!windStrong.isAdded){
            transaction.add(R.id.wind_strong,windStrong)
        }else{
            transaction.detach(windStrong).attach(windStrong)
        }
        if(!windTree.isAdded){
            transaction.add(R.id.wind_tree,windTree)
        }else{
            transaction.detach(windTree).attach(windTree)
        }
        if(!windchimeMetalBig.isAdded){
            transaction.add(R.id.windchime_metal_big,windchimeMetalBig)
        }else{
            transaction.detach(windchimeMetalBig).attach(windchimeMetalBig)
        }
        // A single commit applies all seven additions or reattachments together.
        transaction.commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }


}

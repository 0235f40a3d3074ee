/*
 * Shows the mandatory-update screen by inflating its layout and giving each of its two buttons a
 * MandatoryUpdateClickListener built from this fragment and a choice code, so the listener decides
 * what a tap does. onActivityCreated also obtains a MandatoryUpdateViewModel scoped to this
 * fragment.
 */
package com.dorbevan.ui.mandatoryupdate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorbevan.R
import updateprompt.MandatoryUpdateClickListener
import updateprompt.MandatoryUpdateViewModel

class MandatoryUpdateFragment: Fragment() {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val viewModel = ViewModelProvider(this).get(MandatoryUpdateViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false returns the view unattached, because the fragment framework adds it to
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_mandatory_update, container, false)

        val yesToStoreBtn = rootView.findViewById<Button>(R.id.yesToStoreBtn)
        val noNowBtn = rootView.findViewById<Button>(R.id.notNowBtn)

        // 0 = go to the store, 1 = not now
        yesToStoreBtn.setOnClickListener(MandatoryUpdateClickListener(this, 0))
        noNowBtn.setOnClickListener(MandatoryUpdateClickListener(this, 1))

        return rootView
    }
}

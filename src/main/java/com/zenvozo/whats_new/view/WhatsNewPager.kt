package com.zenvozo.whats_new.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenvozo.carrymap.base.core.manager.poster.WhatsNewManager
import com.zenvozo.carrymap.base.core.manager.poster.model.Usages

/**
 * Pages through the news not shown yet that fit this version of the app, one page each. With no
 * news it closes by itself once the screen has started, as if the user had closed it.
 */
class WhatsNewPager : Fragment() {

    companion object {
        @JvmStatic
        fun getInstance(): WhatsNewPager = WhatsNewPager()
    }

    private var pages: List<Usages>? = null
    private var listener: WhatsNewListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement WhatsNewListener; closing then only removes the
        // pager.
        listener = context as? WhatsNewListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The news are marked as shown when read, so they are read once and kept with the
        // fragment.
        @Suppress("DEPRECATION")
        retainInstance = true
        // Only the first onCreate reads; a retained instance reuses the list it kept.
        if (pages == null) {
            pages = try {
                WhatsNewManager.getAll()
            } catch (e: Exception) {
                // Any failure while reading counts as no news, which closes the pager at start.
                emptyList()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pages = pages.orEmpty()
        val pager = ViewPager(inflater.context)
        // FragmentStatePagerAdapter adds the pages to the container by its id, so it must have
        // one.
        pager.id = View.generateViewId()
        if (pages.isEmpty()) {
            // Hidden while the empty pager waits for onStart to close it.
            pager.visibility = View.GONE
            return pager
        }
        @Suppress("DEPRECATION")
        pager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size

            override fun getItem(position: Int): Fragment = WhatsNewFragment.newInstance(pages[position])
        }
        return pager
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so an empty pager closes again if an earlier removal was lost.
        if (pages.isNullOrEmpty()) close()
    }

    private fun close() {
        listener?.onClosePages()
        // isAdded keeps a repeat close from failing; state loss is allowed, since the next start
        // closes again anyway.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }
}

/*
 * A ViewPager that moves through text pages on a timer. Strings are stored by position in
 * simpleInfoList. The inner adapter reports a very large page count and maps each page back to a
 * string with a modulo, so moving forward keeps cycling. startAutoScroll posts a delayed message
 * to a main-looper handler that holds the pager weakly. Each message advances one page and posts
 * the next, until stopAutoScroll removes the pending message.
 */
package com.velsatec.aviation.display.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.velsatec.aviation.camera.UI.R

import java.lang.ref.WeakReference

import timber.log.Timber

/**
 * view pager that auto scroll display, support infinite scroll
 */
class AutoScrollInfoViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
  private var mScrollerHandler: Handler = ScrollerHandler(this)
  private var mInterval: Int = 5000

  private val autoScrollFactor: Double = 1.0
  private val swipeScrollFactor: Double = 1.0

  private val simpleInfoList = SparseArray<String>()

  init {
    try {
      adapter = AutoScrollPagerAdapter()
    } catch (e: Exception) {
      Timber.e("Unable to init flight info pager for auto scroll: %s", e.toString())
    }
  }

  fun setInfo(position: Int, value: String) {
    simpleInfoList.put(position, value)
    adapter?.notifyDataSetChanged()
  }

  fun startAutoScroll(interval: Int) {
    mInterval = interval
    // With both factors at 1.0 the first delay equals the interval (3000 gives 3000 ms); later
    // delays are read from mInterval by the handler.
    sendScrollMessage((interval / autoScrollFactor * swipeScrollFactor).toLong())
  }

  fun stopAutoScroll() {
    mScrollerHandler.removeMessages(SCROLL_MESSAGE_HANDLER)
  }

  private fun sendScrollMessage(delayTimeInMills: Long) {
    /** remove messages before, keeps one message is running at most  */
    mScrollerHandler.removeMessages(SCROLL_MESSAGE_HANDLER)
    // Clearing before posting leaves at most one scroll message pending, so repeated starts don't
    // stack up extra page changes.
    mScrollerHandler.sendEmptyMessageDelayed(SCROLL_MESSAGE_HANDLER, delayTimeInMills)
  }

  fun scrollOnce() {
    val itemAdapter = adapter
    val currentItem = currentItem
    val totalCount = itemAdapter?.count ?: 0
    // With zero or one page there is nowhere to move, and no next message is affected because the
    // handler reposts regardless.
    if (itemAdapter == null || totalCount <= 1) {
      return
    }

    val nextItem = currentItem + 1
    if (nextItem < 0) {
      setCurrentItem(totalCount - 1, true)
    } else if (nextItem == totalCount) {
      setCurrentItem(0, true)
    } else {
      setCurrentItem(nextItem, true)
    }
  }

  /**
   * use static handler in case of view leak
   */
  private class ScrollerHandler(autoScrollViewPager: AutoScrollInfoViewPager) : Handler(Looper.getMainLooper()) {
    /**
     * A weak reference lets a detached pager be collected; once it is gone, handleMessage returns
     * without scrolling or reposting.
     */
    var autoScrollViewPager: WeakReference<AutoScrollInfoViewPager> = WeakReference(autoScrollViewPager)

    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      if (msg.what == SCROLL_MESSAGE_HANDLER) {
        val viewPager = autoScrollViewPager.get() ?: return
        viewPager.scrollOnce()
        // Reposting from inside the handler keeps the loop running, using the latest interval
        // passed to startAutoScroll.
        viewPager.sendScrollMessage(viewPager.mInterval.toLong())
      }
    }
  }


  private inner class AutoScrollPagerAdapter : PagerAdapter() {
    private val childrenViewList = SparseArray<View>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      // Page views are cached by position until destroyItem drops that entry, so a position
      // revisited before destruction reuses its view.
      var view = childrenViewList[position]
      if (view == null) {
        view = LayoutInflater.from(context).inflate(R.layout.view_simple_info, container, false)
        childrenViewList.put(position, view)
      }
      val infoTextView = view.findViewById<TextView>(R.id.view_simple_info_text)

      // Positions cycle over the stored strings: with three strings, position 7 shows index 1.
      infoTextView?.text = simpleInfoList[position % simpleInfoList.size()]
      container.addView(view)
      return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
      container.removeView(childrenViewList[position])
      childrenViewList.remove(position)
    }

    override fun getCount(): Int {
      val length = simpleInfoList.size()
      return if (length == 0) {
        0
      } else length * (Integer.MAX_VALUE / length)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
      return obj === view
    }
  }

  companion object {
    const val SCROLL_MESSAGE_HANDLER = 5556
  }
}

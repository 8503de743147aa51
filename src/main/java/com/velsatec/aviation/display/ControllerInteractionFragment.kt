/*
 * Runs the controller overlay that sits over the camera display: a side drawer lists camera views,
 * and a flight toolbar at the top and a commands toolbar at the bottom frame the picture.
 * newInstance packs the camera list into the arguments, and onActivityCreated reads it back.
 * onActivityCreated also wires the toolbars and the drawer toggle, builds the menu through
 * MenuCamerasManager and shows it in a RecyclerView through MenuCamerasAdapter. Picking an item
 * closes the drawer and reports the camera id to navigationCameraViewsClickListener, and
 * onDrawerClosed then enters video mode for the checked item. In video mode the toolbars are shown
 * on touch and hidden by a runnable posted on the flight toolbar. The fields uiMode and
 * mControllerUIDisable together decide how a show request behaves, and the host drives flight
 * data, sharing and enable state through the public methods.
 */
package com.velsatec.aviation.display

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.velsatec.aviation.camera.UI.R
import com.velsatec.aviation.display.adapters.MenuCamerasAdapter
import com.velsatec.aviation.display.model.MenuCamerasManager
import com.velsatec.aviation.display.views.CommandButton
import com.velsatec.aviation.display.views.CommandsToolbar
import com.velsatec.aviation.display.views.FlightToolbar
import com.velsatec.aviation.model.CameraMediaMetadata
import com.velsatec.aviation.resources.AppLocalListener
import com.velsatec.aviation.resources.DrawerState
import com.velsatec.aviation.resources.OnBackPressed
import com.velsatec.aviation.resources.ToolbarDirection
import com.velsatec.aviation.resources.ToolbarPosition
import com.velsatec.aviation.resources.ToolbarState
import com.velsatec.aviation.resources.cancelTranslate
import com.velsatec.aviation.resources.getJSONStringWithDefault
import com.velsatec.aviation.resources.hideOrShow
import com.velsatec.aviation.resources.hideOrShowByFadeAnimation
import com.velsatec.aviation.resources.translate
import com.velsatec.aviation.resources.updateResourcesByAppLocale
import timber.log.Timber

class ControllerInteractionFragment : Fragment(),
    NavigationView.OnNavigationItemSelectedListener,
    DrawerLayout.DrawerListener,
    AppLocalListener,
    OnBackPressed {

    /**
     * MENU means the drawer is locked open over the display, and VIDEO means it is locked closed
     * while one camera fills the screen.
     */
    enum class UIMode { VIDEO, MENU }

    /**
     * Backing field for flightInfoClickListener. The host may set it before the views exist, and
     * onActivityCreated re-applies it to the toolbar.
     */
    internal var mOnFlightInfoClickListener: (() -> Unit)? = null
    internal var mOnCommandsButtonClickListener: ((CommandButton) -> Unit)? = null
    private var mCameraMenuDataList: ArrayList<CameraMediaMetadata>? = null
    private var mMenuCamerasManager: MenuCamerasManager? = null
    private var mMenuCamerasAdapter: MenuCamerasAdapter? = null
    /**
     * While true, the previous button is ignored, and a show request in VIDEO mode only reports
     * SHOW_UI_DISABLE instead of sliding the toolbars in.
     */
    internal var mControllerUIDisable = false
    /**
     * Posted on mFlightToolbar to hide the toolbars, either at once or after 4000 ms. It is null
     * until onActivityCreated creates it, after the first switch to menu mode.
     */
    private var mToolbarRunnable: Runnable? = null
    var toolbarStateChangeListener: ((toolbarState: ToolbarState) -> Unit)? = null

    private var mMessageView: TextView? = null
    /**
     * Start padding that the message view had when inflated. onDrawerOpened restores it, and
     * onDrawerClosed clears the padding to 0.
     */
    private var mMessageViewPaddingStart: Int? = null

    /**
     * Starts as MENU, which matches the drawer being opened and locked open in onActivityCreated.
     */
    private var uiMode = UIMode.MENU

    internal var mFlightToolbar: FlightToolbar? = null

    internal var mCommandsToolbar: CommandsToolbar? = null

    var cameraMenuDrawerStateListener: ((DrawerState) -> Unit)? = null

    var navigationCameraViewsClickListener: NavigationCameraViewsClickListener? = null

    private var mToggleCameraMenu: ActionBarDrawerToggle? = null

    /**
     * Keeps a reference to the message text and records its original start padding, so that the
     * drawer callbacks can toggle that padding later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_interaction_controller, container, false)
        mMessageView = fragmentView.findViewById(R.id.display_message_text)
        mMessageViewPaddingStart = mMessageView?.paddingStart
        return fragmentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // All setup runs inside this block, so nothing is wired when the fragment has no activity.
        activity?.let { activity ->

            mFlightToolbar = requireView().findViewById<View>(R.id.fragment_interaction_controller_flightbar) as FlightToolbar
            (activity as AppCompatActivity).setSupportActionBar(mFlightToolbar)

            // The drawer is driven from the flight toolbar's previous button, so the home/up arrow
            // stays off.
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(false)

            mCommandsToolbar = requireView().findViewById<View>(R.id.fragment_interaction_controller_commands) as CommandsToolbar

            // The toggle is only used to forward drawer events, since its indicator is disabled
            // below. The fragment itself is added as the drawer listener and passes each event on
            // to the toggle.
            mToggleCameraMenu = ActionBarDrawerToggle(
                activity,
                requireView().findViewById(R.id.interaction_ui_drawer_layout),
                mFlightToolbar,
                R.string.nav_camera_views_title,
                R.string.nav_camera_views_title
            )
            mToggleCameraMenu?.apply {
                isDrawerIndicatorEnabled = false
                requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout)
                    .addDrawerListener(this@ControllerInteractionFragment)
                syncState()
            }

            // Opens the drawer first, then locks it open through switchToMenuMode. The fragment
            // always starts with the camera list visible.
            openMenuDrawer()
            switchToMenuMode()

            mToolbarRunnable = HideToolbarsRunnable(this)

            // Any touch down on the drawer area shows the toolbars and restarts the 4-second hide
            // countdown. Returning false leaves the event unconsumed.
            requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).setOnTouchListener {
                _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    showToolbarImmediatelyAndHideAfter4SecondsIfInVideoMode()
                }
                false
            }

            // A touch on the flight toolbar stops any pending hide and any running slide animation
            // on both toolbars before showing them again. The hide countdown then starts over, so
            // the bar stays up while the user interacts with it.
            mFlightToolbar?.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    stopTimerToHideToolbar()
                    mFlightToolbar?.cancelTranslate()
                    mCommandsToolbar?.cancelTranslate()
                    showToolbarImmediatelyAndHideAfter4SecondsIfInVideoMode()
                }
                false
            }

            // The previous button returns to the camera list, unless the controller UI is
            // disabled.
            mFlightToolbar?.setPreviousClickListener { _, _ ->
                if (!mControllerUIDisable) {
                    switchToMenuMode()
                    openMenuDrawer()
                }
            }
            // Assigning the properties runs their setters, which attach click handlers to the
            // toolbars that now exist. A listener set earlier was only stored in the backing
            // field.
            flightInfoClickListener = mOnFlightInfoClickListener
            commandsButtonClickListener = mOnCommandsButtonClickListener

            // Visibility of the list header follows a boolean resource, with the flag inverted
            // before it is passed.
            requireView().findViewById<View>(R.id.interaction_ui_list_menu_camera_views_header).hideOrShow(
                !resources.getBoolean(R.bool.camera_view_nav_header_show)
            )


            // If reading the parcelables throws, the list becomes empty, so an empty menu is still
            // built. If there are no arguments, the result is null and no manager or adapter is
            // created.
            mCameraMenuDataList = try {
                arguments?.getParcelableArrayList(ARRAY_CAMERA_MENU_DATA_ARG)
            } catch (e: Exception) {
                Timber.e("Unable to get camera menu data list")
                arrayListOf()
            }

            // The manager, adapter and list are created only when a menu data list exists. Every
            // later menu call is null-safe, so without a list they do nothing.
            mCameraMenuDataList?.let { list ->

                mMenuCamerasManager =  MenuCamerasManager()
                mMenuCamerasManager?.buildMenu(activity, (activity as AppCompatActivity).menuInflater, list)

                mMenuCamerasManager?.let { manager ->
                    manager.menu?.let { menu ->

                        mMenuCamerasAdapter = MenuCamerasAdapter(menu, activity, this)
                        val linearLayoutManager = LinearLayoutManager(activity).apply {
                            isItemPrefetchEnabled = false
                            // Lays the items out anchored to the bottom of the list instead of the
                            // top.
                            stackFromEnd = true
                        }
                        requireView().findViewById<RecyclerView>(R.id.interaction_ui_list_menu_camera_views).apply {
                            layoutManager = linearLayoutManager
                            adapter = mMenuCamerasAdapter
                        }

                    }
                }
            }
        }
    }

    /**
     * Updates one entry and refreshes only that row when the manager returns a position. The
     * current force-disable flag is passed along, so a change made while the buttons are disabled
     * keeps them disabled.
     */
    fun changeCameraMenuData(cameraMenuData: CameraMediaMetadata) {
        val forceDisable = mMenuCamerasManager?.forceDisableAllElements ?: false
        mMenuCamerasManager?.changeCameraMenuData(cameraMenuData, forceDisable)?.let {
            mMenuCamerasAdapter?.notifyItemChanged(it)
        }
    }

    /**
     * Both drawer helpers check the current state first, so calling them when the drawer is
     * already in the wanted state does nothing.
     */
    private fun openMenuDrawer() {
        if (!requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).isDrawerOpen(GravityCompat.START)) {
            requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).openDrawer(GravityCompat.START)
        }
    }

    private fun closeMenuDrawer() {
        if (requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).isDrawerOpen(GravityCompat.START)) {
            requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).closeDrawer(GravityCompat.START)
        }
    }

    /**
     * Locking the drawer open stops the user from swiping the list away. The commands toolbar
     * fades based on a true argument, and listeners are told the drawer is open.
     */
    private fun switchToMenuMode() {
        uiMode = UIMode.MENU
        requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN)
        mFlightToolbar?.switchToMenuMode()
        mCommandsToolbar?.hideOrShowByFadeAnimation(true)
        cameraMenuDrawerStateListener?.invoke(DrawerState.DRAWER_OPEN)
    }

    /**
     * Locks the drawer closed so that a swipe can't reopen it during video. The flight toolbar's
     * previous title is set to the translated name of the chosen camera.
     */
    private fun switchToVideoMode(menuItemChecked: MenuItem) {
        uiMode = UIMode.VIDEO
        requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mFlightToolbar?.setPreviousTitle(getTranslatedTitleFromMenuItem(menuItemChecked))
        mFlightToolbar?.switchToVideoMode()
        mCommandsToolbar?.hideOrShowByFadeAnimation(false)
        cameraMenuDrawerStateListener?.invoke(DrawerState.DRAWER_CLOSE)
    }

    /**
     * Clears any running slide and pending hide first, so the show is not undone by an older
     * animation or timer. It then either slides both bars in or, when disabled in VIDEO mode, only
     * reports SHOW_UI_DISABLE.
     */
    private fun showToolbarImmediately() {
        mFlightToolbar?.cancelTranslate()
        mCommandsToolbar?.cancelTranslate()
        stopTimerToHideToolbar()

        if (mControllerUIDisable && uiMode == UIMode.VIDEO) {
            toolbarStateChangeListener?.invoke(ToolbarState.SHOW_UI_DISABLE)
        } else {

            // Only the flight toolbar animation reports state. SHOW_START fires when the slide
            // begins and SHOW_FINISH when it ends.
            mFlightToolbar?.translate(ToolbarPosition.TOP,
                ToolbarDirection.DOWN, object : ViewPropertyAnimatorListener {
                    override fun onAnimationStart(view: View?) {
                        toolbarStateChangeListener?.invoke(ToolbarState.SHOW_START)
                    }

                    override fun onAnimationEnd(view: View?) {
                        toolbarStateChangeListener?.invoke(ToolbarState.SHOW_FINISH)
                    }

                    // A cancelled show sends no state, so listeners may see SHOW_START without
                    // SHOW_FINISH.
                    override fun onAnimationCancel(view: View?) {}
                })
            mCommandsToolbar?.translate(ToolbarPosition.BOTTOM, ToolbarDirection.UP)
        }
    }

     /**
      * Removing the pending post before posting again means repeated touches restart the 4000 ms
      * countdown rather than stacking hides.
      */
     private fun hideToolbarAfter4SecondsIfInVideoMode() {
         stopTimerToHideToolbar()
         mFlightToolbar?.postDelayed(mToolbarRunnable, 4000L)
     }

    /**
     * Posting instead of calling the runnable directly runs the hide on the view's message queue
     * after the current work.
     */
    private fun hideToolbarImmediatelyIfInVideoMode() {
        stopTimerToHideToolbar()
        mFlightToolbar?.post(mToolbarRunnable)
    }

     fun showToolbarImmediatelyAndHideAfter4SecondsIfInVideoMode() {
         showToolbarImmediately()
         hideToolbarAfter4SecondsIfInVideoMode()
     }

     fun stopTimerToHideToolbar() {
         mFlightToolbar?.removeCallbacks(mToolbarRunnable)
     }

    /**
     * Removes the pending hide so that it does not run after the fragment is destroyed.
     */
    override fun onDestroy() {
        stopTimerToHideToolbar()
        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * When the user starts dragging a closed drawer, menu mode is entered before the drag
     * completes. Every state is still forwarded to the toggle.
     */
    override fun onDrawerStateChanged(newState: Int) {
        if (newState == DrawerLayout.STATE_DRAGGING) {
            if (!requireView().findViewById<DrawerLayout>(R.id.interaction_ui_drawer_layout).isDrawerOpen(GravityCompat.START)) {
                switchToMenuMode()
            }
        }
        mToggleCameraMenu?.onDrawerStateChanged(newState)
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        mToggleCameraMenu?.onDrawerSlide(drawerView, slideOffset)
    }

    /**
     * Enters video mode only if the adapter has a checked camera. Otherwise uiMode stays MENU, but
     * the hide countdown is started either way.
     */
    override fun onDrawerClosed(drawerView: View) {
        mMessageView?.setPadding(0,0,0,0)
        mToggleCameraMenu?.onDrawerClosed(drawerView)
        mMenuCamerasAdapter?.getCameraItemChecked()?.let {
            switchToVideoMode(it)
        }
        hideToolbarAfter4SecondsIfInVideoMode()
    }

    override fun onDrawerOpened(drawerView: View) {
        // The start padding falls back to 0 if onCreateView never recorded one. It is passed as
        // the left value.
        mMessageView?.setPadding(mMessageViewPaddingStart ?: 0,0,0,0)
        mToggleCameraMenu?.onDrawerOpened(drawerView)
    }

    /**
     * Replacing the view does not update mMessageViewPaddingStart, so the drawer callbacks keep
     * using the padding from the inflated view.
     */
    fun setMessageView(messageView: TextView?) {
        this.mMessageView = messageView
    }

    fun getMessageView(): TextView? = mMessageView

    /**
     * Clears the force-disable flag first, so that later rebuilds in appLocaleChange do not
     * disable items again. Only the items the manager allows are then re-enabled, not all of them.
     */
    fun enableCameraButtons() {
        mMenuCamerasManager?.forceDisableAllElements = false
        mMenuCamerasManager?.getAllowedMenuItems()?.let { mMenuCamerasAdapter?.enableAllowedItems(it) }
    }

    /**
     * Sets the flag that changeCameraMenuData and appLocaleChange read, so the disable survives
     * item updates and menu rebuilds.
     */
    fun disableCameraButtons() {
        mMenuCamerasManager?.forceDisableAllElements = true
        mMenuCamerasAdapter?.disableAllItems()
    }

    /**
     * The guard makes repeated calls do nothing, so the toolbars are re-shown and the timer
     * restarted only when the state actually changes.
     */
    fun enableControllerUI() {
        if (mControllerUIDisable) {
            mControllerUIDisable = false
            showToolbarImmediatelyAndHideAfter4SecondsIfInVideoMode()
        }
    }

    /**
     * Hides at once and cancels any pending delayed hide. In video mode, later show requests only
     * report SHOW_UI_DISABLE until enableControllerUI is called.
     */
    fun disableControllerUI() {
        if (!mControllerUIDisable) {
            mControllerUIDisable = true
            hideToolbarImmediatelyIfInVideoMode()
        }
    }

    /**
     * Shows the toolbars without starting a hide countdown, because showToolbarImmediately also
     * stops the timer, so they stay visible over the list.
     */
    fun showSelectionMenu() {
        openMenuDrawer()
        switchToMenuMode()
        showToolbarImmediately()
    }

    fun enableMediaShare() {
        mCommandsToolbar?.enable(CommandButton.SHARE)
    }

    fun disableMediaShare() {
        mCommandsToolbar?.disable(CommandButton.SHARE)
    }

    fun getDestinationCity(): CharSequence? {
        return mFlightToolbar?.flightInfoView?.getDestinationCity()
    }

    fun setDestinationCity(destinationCity: CharSequence?) {
        mFlightToolbar?.flightInfoView?.setDestinationCity(destinationCity)
    }

    /**
     * Returns 0 when the toolbar or its flight info view is missing, as do the other numeric
     * getters below.
     */
    fun getTimeToDestination(): Long {
         return mFlightToolbar?.flightInfoView?.getTimeToDestination() ?: 0
    }

    fun setTimeToDestination(timeToDestination: Long) {
        mFlightToolbar?.flightInfoView?.setTimeToDestination(timeToDestination)
    }

    fun getDistanceToDestination(): Long {
         return mFlightToolbar?.flightInfoView?.getDistanceToDestination() ?: 0
    }

    fun setDistanceToDestination(distanceToDestination: Long) {
        mFlightToolbar?.flightInfoView?.setDistanceToDestination(distanceToDestination)
    }

    fun getFlightPathPercent(): Int {
        return mFlightToolbar?.flightInfoView?.getFlightPathPercent() ?: 0
    }

    fun setFlightPathPercent(percent: Int) {
        mFlightToolbar?.flightInfoView?.setFlightPathPercent(percent)
    }

    /**
     * The setter stores the lambda and, when the flight toolbar already exists, installs a click
     * handler that reads the field at click time. Later reassignments therefore take effect
     * without rewiring.
     */
    var flightInfoClickListener: (() -> Unit)?
    get() = mOnFlightInfoClickListener
    set(value) {
        mOnFlightInfoClickListener = value
        mFlightToolbar?.flightInfoView?.setOnClickListener { mOnFlightInfoClickListener?.invoke() }
    }

    /**
     * The handler invokes whatever is in the backing field when clicked, with the CommandButton
     * that the toolbar reports.
     */
    var commandsButtonClickListener: ((CommandButton) -> Unit)?
    get() = mOnCommandsButtonClickListener
    set(value) {
        mOnCommandsButtonClickListener = value
        mCommandsToolbar?.setCommandsClickListener { mOnCommandsButtonClickListener?.invoke(it) }
    }

    /**
     * Closing the drawer fires onDrawerClosed, which performs the switch to video mode. This
     * method only reports the camera id, and only when the item maps to menu data that has an id.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        closeMenuDrawer()
        mMenuCamerasManager?.findCameraMenuData(item)?.cameraId?.let {
            navigationCameraViewsClickListener?.onCameraViewClick(it)
        }
        return true
    }

    /**
     * Returns an empty title when there is no manager or no menu data matches the item.
     */
    private fun getTranslatedTitleFromMenuItem(menuItem: MenuItem): String {
        mMenuCamerasManager?.findCameraMenuData(menuItem)?.cameraId?.let {
            return getCameraTranslationFromIdForTitle(it, requireActivity())
        }
        return ""
    }

    /**
     * Each known id formats the view-name template with a camera name, and each string resource is
     * passed as the default. For a view-name template "%s view" and the name "Tail", "tail" yields
     * "Tail view". The hand cameras first format the hand-suffix template with the left or right
     * name, then put that result into the view-name template. Unknown ids give "".
     */
    private fun getCameraTranslationFromIdForTitle(cameraId: String, context: Context): String {
        return when (cameraId) {
            "forward" -> {
                String.format(
                getJSONStringWithDefault(
                    "CAMERA_VIEW_NAME",
                    context.getString(R.string.camera_view_name)
                ),
                getJSONStringWithDefault(
                    "CAMERA_NAME_FORWARD",
                    context.getString(R.string.camera_name_forward)))
            }
            "down" -> {
                String.format(
                getJSONStringWithDefault(
                    "CAMERA_VIEW_NAME",
                    context.getString(R.string.camera_view_name)
                ),
                getJSONStringWithDefault(
                    "CAMERA_NAME_DOWN",
                    context.getString(R.string.camera_name_down)))
            }
            "tail" -> {
                String.format(
                getJSONStringWithDefault(
                    "CAMERA_VIEW_NAME",
                    context.getString(R.string.camera_view_name)
                ),
                getJSONStringWithDefault(
                    "CAMERA_NAME_TAIL",
                    context.getString(R.string.camera_name_tail)))
            }
            "lefthand" -> {
                String.format(
                getJSONStringWithDefault(
                    "CAMERA_VIEW_NAME",
                    context.getString(R.string.camera_view_name)
                ),
                String.format(
                    getJSONStringWithDefault(
                        "CAMERA_VIEW_NAME_HAND_SUFFIX",
                        context.getString(R.string.camera_view_name_hand_suffix)),
                getJSONStringWithDefault(
                    "CAMERA_NAME_LEFT",
                    context.getString(R.string.camera_name_left)))
            )
            }
            "righthand" -> {
                String.format(
                getJSONStringWithDefault(
                    "CAMERA_VIEW_NAME",
                    context.getString(R.string.camera_view_name)
                ),
                String.format(
                    getJSONStringWithDefault(
                        "CAMERA_VIEW_NAME_HAND_SUFFIX",
                        context.getString(R.string.camera_view_name_hand_suffix)),
                getJSONStringWithDefault(
                    "CAMERA_NAME_RIGHT",
                    context.getString(R.string.camera_name_right)))
            )
            }
            "aft" -> {
                String.format(
                getJSONStringWithDefault(
                    "CAMERA_VIEW_NAME",
                    context.getString(R.string.camera_view_name)
                ),
                getJSONStringWithDefault(
                    "CAMERA_NAME_AFT",
                    context.getString(R.string.camera_name_aft)))
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Re-reads the header texts and the previous title, then rebuilds the whole menu with a
     * context for the app locale. The checked camera is kept by finding its menu data before the
     * rebuild and finding the matching new item afterwards.
     */
    override fun appLocaleChange() {

        requireView().findViewById<TextView>(R.id.camera_view_nav_header_title).text = getJSONStringWithDefault(
            "NAV_CAMERA_VIEWS_TITLE",
            activity?.getString(R.string.nav_camera_views_title)
        )

        requireView().findViewById<TextView>(R.id.camera_view_nav_header_subtitle).text = getJSONStringWithDefault(
            "NAV_CAMERA_VIEWS_SUBTITLE",
            activity?.getString(R.string.nav_camera_views_subtitle)
        )

        mMenuCamerasAdapter?.getCameraItemChecked()?.let {
            mFlightToolbar?.setPreviousTitle(getTranslatedTitleFromMenuItem(it))
        }

        activity?.let {
            val context = it.updateResourcesByAppLocale()
            mCameraMenuDataList?.let { cameraMenuDataList ->

                val previousCameraMenuDataChecked = mMenuCamerasAdapter?.getCameraItemChecked()?.let {
                    mMenuCamerasManager?.findCameraMenuData(it)
                }
                // buildMenu replaces the manager's menu, so the adapter is pointed at the new menu
                // before the checked item is restored.
                mMenuCamerasManager?.buildMenu(context, MenuInflater(context), cameraMenuDataList)
                mMenuCamerasAdapter?.menuCameras = mMenuCamerasManager!!.menu!!
                previousCameraMenuDataChecked?.let { mMenuCamerasAdapter?.setCameraItemChecked(mMenuCamerasManager?.findMenuItem(it))}
                // The new menu items start from their built state, so the force-disable flag is
                // applied again before the full refresh.
                if (mMenuCamerasManager?.forceDisableAllElements == true) {
                    mMenuCamerasAdapter?.disableAllItems()
                }
                mMenuCamerasAdapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        private const val ARRAY_CAMERA_MENU_DATA_ARG = "ARRAY_CAMERA_MENU_DATA_ARG"

        /**
         * Stores the list under the same key that onActivityCreated reads, which is the only way
         * the camera menu gets its data.
         */
        fun newInstance(menuItemCameraList: ArrayList<CameraMediaMetadata>): ControllerInteractionFragment {
            val args = Bundle()
            args.putParcelableArrayList(ARRAY_CAMERA_MENU_DATA_ARG, menuItemCameraList)
            val fragment =
                ControllerInteractionFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

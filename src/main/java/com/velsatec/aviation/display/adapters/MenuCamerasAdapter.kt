/*
 * Shows every item of a Menu as a RecyclerView row, one row per item in menu order. Each item's
 * visibility picks one of two row layouts. Binding copies the item's title, icon and enabled state
 * into the row. A click calls the navigation listener and then records the item as the checked
 * one. The enable and disable helpers change the menu items themselves and then refresh the rows.
 */
package com.velsatec.aviation.display.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.velsatec.aviation.camera.UI.R
import com.velsatec.aviation.display.doOnAllItems
import com.velsatec.aviation.display.findIndex
import com.velsatec.aviation.resources.hideOrShow
import java.util.ArrayList

/**
 * Menu camera adapters that represent a menu camera views
 */
class MenuCamerasAdapter(
    var menuCameras: Menu, private val context: Context,
    private val onNavigationItemSelectedListener: NavigationView.OnNavigationItemSelectedListener
) : RecyclerView.Adapter<MenuCamerasAdapter.MenuCamerasHolder>() {
    /**
     * This field is the adapter's only record of the checked item; replacing it unchecks the
     * previous item.
     */
    private var lastCameraItemSelected: MenuItem? = null

    /**
     * @return The current menu item checked
     */
    fun getCameraItemChecked(): MenuItem? = lastCameraItemSelected

    /**
     * @param value Menu item to check
     */
    fun setCameraItemChecked(value: MenuItem?) {
        // Only the previous item's isChecked flag is cleared; the new item's flag is not set here.
        lastCameraItemSelected?.let { it.isChecked = false }
        lastCameraItemSelected = value
        // Refreshes everything, because both the old row and the new row may need redrawing.
        notifyDataSetChanged()
    }


    companion object {
        private const val VIEW_TYPE_CAMERA_ACTIVATED = 0
        private const val VIEW_TYPE_CAMERA_DEACTIVATED = 1
    }

    init {
        // Makes the items in this group checkable with exclusive set to true, so at most one item
        // in the group is checked at a time.
        menuCameras.setGroupCheckable(R.id.nav_camera_views_group, true, true)
    }

    class MenuCamerasHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(item: MenuItem, clickListener: (MenuItem) -> Unit) {
            item.title?.let { title ->
                itemView.findViewById<TextView>(R.id.camera_view_menu_item_title).text =
                    title
            }
            item.icon?.let { icon ->
                itemView.findViewById<ImageView>(R.id.camera_view_menu_item_icon).setImageDrawable(
                    icon
                )
            }
            itemView.isEnabled = item.isEnabled
            itemView.findViewById<View>(R.id.camera_view_menu_item_disable_layer)
                .hideOrShow(item.isEnabled)
            itemView.setOnClickListener { clickListener(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuCamerasHolder {
        val itemView = LayoutInflater.from(context).inflate(
            when (viewType) {
                VIEW_TYPE_CAMERA_ACTIVATED -> R.layout.camera_views_menu_item
                else -> R.layout.camera_views_menu_item_deactivate
            }, parent, false
        )
        return MenuCamerasHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        val item = menuCameras.getItem(position)
        // Hidden items still get a row, drawn with the deactivated layout, because getItemCount
        // counts every item, including invisible ones.
        return when (item.isVisible) {
            true -> VIEW_TYPE_CAMERA_ACTIVATED
            else -> VIEW_TYPE_CAMERA_DEACTIVATED
        }
    }

    override fun getItemCount(): Int = menuCameras.size()

    override fun onBindViewHolder(holder: MenuCamerasHolder, position: Int) {
        val menuItem = menuCameras.getItem(position)
        // The navigation listener runs before the item is recorded as checked.
        holder.bind(menuItem, clickListener = { item ->
            onNavigationItemSelectedListener.onNavigationItemSelected(item)
            setCameraItemChecked(item)
        })
    }

    /**
     * Fire the event notify changes only if the given menu item is existing at [menuCameras]
     */
    fun notifyItemChanged(menuItem: MenuItem) {
        // findIndex compares itemId and returns the last matching position; if nothing matches it
        // returns null and no row is refreshed.
        menuCameras.findIndex(menuItem)?.let { notifyItemChanged(it) }
    }

    /**
     * Disable all the menu items and update adapter
     */
    fun disableAllItems() {
        menuCameras.doOnAllItems { menuItem, _ -> menuItem.isEnabled = false }
        notifyDataSetChanged()
    }

    /**
     * Enable all the allowed list [Menu] items and update adapter
     */
    fun enableAllowedItems(allowedItems: ArrayList<MenuItem>) {
        menuCameras.doOnAllItems { menuItem, _ ->
            if (allowedItems.contains(menuItem)) {
                menuItem.isEnabled = true
                // This runs once for each allowed item that matches, not once overall, and
                // contains relies on MenuItem equality. Items that are not in the list keep their
                // current enabled state.
                notifyDataSetChanged()
            }
        }
    }
}

package com.velsatec.aviation.display.model

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu

import com.velsatec.aviation.camera.UI.R
import com.velsatec.aviation.display.doOnAllItems
import com.velsatec.aviation.display.getCameraState
import com.velsatec.aviation.display.setCameraState
import com.velsatec.aviation.model.CameraMediaMetadata
import com.velsatec.aviation.model.CameraState
import com.velsatec.aviation.resources.getJSONStringWithDefault

import timber.log.Timber

/**
 * Keeps each inflated camera menu item paired with its camera metadata, in the order the items
 * were added.
 */
class MenuCamerasManager {
  var forceDisableAllElements = false
  var menu: Menu? = null

  private val menuItemCameras: LinkedHashMap<MenuItem, CameraMediaMetadata> = LinkedHashMap()
  private val allowedMenuItems: ArrayList<MenuItem> = ArrayList()

  /**
   * From a given list of cameras, sort out menu options
   */
  fun buildMenu(context: Context, menuInflater: MenuInflater, cameraMediaMetadata: ArrayList<CameraMediaMetadata>) {
    // The popup is never shown; it only supplies an empty Menu that the layout can be inflated
    // into.
    val popupMenu = PopupMenu(context, View(context))
    menu = popupMenu.menu
    menuInflater.inflate(R.menu.camera_views_menu, menu)

    // Drops items from an earlier build so that only the new menu's items can be looked up.
    menuItemCameras.clear()
    // Every item starts as DEACTIVATE. If there are fewer metadata entries than menu items, the
    // lookup by index throws and is logged. That item keeps DEACTIVATE and is left out of the map.
    menu?.doOnAllItems { menuItem, i ->
      menuItem.setCameraState(CameraState.DEACTIVATE)
      try {
        val metadata = cameraMediaMetadata[i]
        menuItem.title = getCameraMenuTranslationFromId(metadata.cameraId, context)
        menuItemCameras[menuItem] = metadata
        // The forced state changes only the menu item. The stored metadata keeps its own state.
        if (forceDisableAllElements) {
          menuItem.setCameraState(CameraState.INACCESSIBLE)
        } else {
          menuItem.setCameraState(metadata.state)
        }
      } catch (e: Exception) {
        Timber.e("Unable to build the camera menu: ${e.message}")
      }
    }
  }

  /**
   * Any other id gets no translated name.
   */
  private fun getCameraMenuTranslationFromId(id: String, context: Context) = when (id) {
    "forward"    -> getJSONStringWithDefault("CAMERA_NAME_FORWARD", context.getString(R.string.camera_name_forward))
    "down"       -> getJSONStringWithDefault("CAMERA_NAME_DOWN", context.getString(R.string.camera_name_down))
    "righthand"  -> getJSONStringWithDefault("CAMERA_NAME_RIGHTHAND", context.getString(R.string.camera_name_righthand))
    "lefthand"   -> getJSONStringWithDefault("CAMERA_NAME_LEFTHAND", context.getString(R.string.camera_name_lefthand))
    "aft"        -> getJSONStringWithDefault("CAMERA_NAME_AFT", context.getString(R.string.camera_name_aft))
    "tail"       -> getJSONStringWithDefault("CAMERA_NAME_TAIL", context.getString(R.string.camera_name_tail))
    else -> ""
  }

  /**
   * Here we return the allowed menu items of the menu.
   * This will become useful when refreshing the layout of the menu.
   */
  fun getAllowedMenuItems(): ArrayList<MenuItem> {
    // The same list instance is cleared and returned on every call, so a list returned earlier
    // changes too.
    allowedMenuItems.clear()
    if (forceDisableAllElements) return allowedMenuItems

    menuItemCameras.forEach {
      // Checks the metadata state, not the state shown on the menu item.
      if (it.value.state == CameraState.ACCESSIBLE) allowedMenuItems.add(it.key)
    }
    return allowedMenuItems
  }

  /**
   * Set changes in a camera menu triggered by incoming data.
   * Setting the forceDisable param to true marks the matching menu item as inaccessible unless it is deactivated.
   */
  fun changeCameraMenuData(data: CameraMediaMetadata, forceDisable: Boolean = false): MenuItem? {
    // Matches by equality, and the first entry in insertion order wins. Returns null if nothing
    // matches.
    val entries = menuItemCameras.filter { it.value == data }
    val menuItemToFind = entries.values.firstOrNull() ?: return null

    // The state needs to be updated in the metadata so it is obvious the change has been applied in the params
    menuItemToFind.state = data.state
    // Compute the next state based on whether the item is deactivated and whether it is forced to be inaccessible.
    val nextState = if (menuItemToFind.state == CameraState.DEACTIVATE) CameraState.DEACTIVATE
    else if (forceDisable) CameraState.INACCESSIBLE
    else data.state

    val menuItem = findMenuItem(menuItemToFind)
    // Returns the item only when its shown state really changes, so callers can skip needless
    // refreshes.
    if (menuItem != null && menuItem.getCameraState() != nextState) {
      findMenuItem(menuItemToFind)?.setCameraState(nextState)
      return menuItem
    }
    return null
  }

  fun findMenuItem(data: CameraMediaMetadata): MenuItem? {
    return try {
      // first() throws when nothing matches, which turns into null here.
      menuItemCameras.filter { it.value == data }.keys.first()
    } catch (e: Exception) {
      null
    }
  }

  /**
   * Null for items that are not part of the current build.
   */
  fun findCameraMenuData(menuItem: MenuItem) = menuItemCameras[menuItem]
}

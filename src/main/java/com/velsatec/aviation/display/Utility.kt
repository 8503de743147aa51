package com.velsatec.aviation.display

import android.view.Menu
import android.view.MenuItem
import com.velsatec.aviation.model.CameraState

/**
 * The position passed to action is the zero-based menu index, and hidden items count too.
 */
fun Menu.doOnAllItems(action: (MenuItem, position: Int) -> Unit) {
    for (i in 0 until this.size()) {
        with(this.getItem(i)) {
            action(this, i)
        }
    }
}

/**
 * Get the [MenuItem] index in the existing [Menu]
 */
fun Menu.findIndex(
    menuItem: MenuItem
): Int? = findIndex(menuItem) { menuItemToFind, menuItemToCompare ->
    menuItemToFind.itemId == menuItemToCompare.itemId
}

/**
 * Get the [MenuItem] index in the existing [Menu] using equality lambda
 */
fun Menu.findIndex(
    menuItemToFind: MenuItem,
    equality: (menuItemToFind: MenuItem, menuItemToCompare: MenuItem) -> Boolean
): Int? {
    // Every item is compared, so if several match, the last index wins; no match returns null.
    var position: Int? = null
    this.doOnAllItems { currentMenuItem, i ->
        if (equality(menuItemToFind, currentMenuItem)) position = i
    }
    return position
}

/**
 * Set the camera state to [menuItem]
 */
fun MenuItem.setCameraState(cameraState: CameraState) {
    this.isVisible = cameraState.visible
    this.isEnabled = cameraState.enable
}

/**
 * Get the camera state of a [MenuItem]
 */
fun MenuItem.getCameraState(): CameraState {
    // Visibility is checked first, so a hidden item reads as DEACTIVATE whatever its enabled flag.
    if (!this.isVisible) return CameraState.DEACTIVATE
    if (this.isEnabled) return CameraState.ACCESSIBLE
    return CameraState.INACCESSIBLE
}

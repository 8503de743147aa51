package com.velsatec.aviation.builder

import android.content.pm.PackageManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galtebex.venueapplibrary.core.util.Permission

fun AppCompatActivity.onStorageRequestPermissionsResult(requestCode: Int, grantResults: IntArray, storageGrantedCallback: () -> Unit): Boolean {
    return if (requestCode == Permission.LOCATION.requestCode) {
        if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED))
            storageGrantedCallback()
        else {
            Toast.makeText(applicationContext, Permission.LOCATION.message, Toast.LENGTH_LONG)
                .show()
        }
        true
    } else false
}

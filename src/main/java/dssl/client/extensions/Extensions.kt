/*
 * Small Android helpers. The Kotlin objects mark their methods @JvmStatic so Java callers can use
 * them as static methods, and the top-level functions extend Context and Fragment.
 */
package dssl.client.extensions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.color.MaterialColors

object ActivityUtils {
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // Falls back to the decor view when nothing has focus, so there is always a window token
        // to hide the keyboard from.
        val view = activity.currentFocus ?: activity.window.decorView
        activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

object ConfigurationUtils {
    /**
     * Any orientation other than landscape, including undefined, gives false.
     */
    @JvmStatic
    fun isLandscape(configuration: Configuration) = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

object ColorUtils {
    /**
     * The colour the view's theme gives the attribute.
     */
    @JvmStatic
    fun getColor(view: View, @AttrRes attr: Int) = MaterialColors.getColor(view, attr)
}

object ViewUtils {
    fun getLocationInWindow(view: View): Point {
        val location = IntArray(2)
        // Fills the array with x, then y, in window coordinates.
        view.getLocationInWindow(location)
        return Point(location[0], location[1])
    }
}

/**
 * True only for a runtime grant check that returns granted; any other result gives false.
 */
fun Context.isPermissionGranted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * The view model shared by the children of the parent fragment.
 */
inline fun <reified VM : ViewModel> Fragment.parentFragmentViewModels() =
    lazy { ViewModelProvider(requireParentFragment()).get(VM::class.java) }

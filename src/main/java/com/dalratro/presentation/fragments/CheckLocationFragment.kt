/*
 * Gates a step on location access and reports the outcome to validationObserver. Each onResume
 * asks the view model for the permission state. If permission is granted, the flow moves on to
 * whether location is switched on. Otherwise an explanatory dialog comes first, and accepting it
 * requests ACCESS_FINE_LOCATION with the spinner showing until onRequestPermissionsResult. If
 * location is off, a second dialog can send the user to system settings, and returning from there
 * re-runs the check from onResume.
 */
package com.dalratro.presentation.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.dalratro.presentation.dialogs.EnableLocationDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.velrotor.LocationPermissionViewModel
import app.util.PermissionChecker

class CheckLocationFragment : BaseMessageFragment() {

    private val viewModel: LocationPermissionViewModel by viewModel()

    /**
     * Permission alone is not enough: the observer completes only when location is also switched
     * on. Otherwise the user is pointed toward settings instead of the step failing.
     */
    private fun proceedIfLocationEnabled() {
        if (viewModel.isLocationEnabled()) {
            validationObserver?.onComplete()
            dismiss()
        } else {
            showGpsOffDialog()
        }
    }

    private fun openLocationSettings() {
        // Leaving for settings and coming back triggers onResume, which asks for the permission
        // state again and so restarts the whole check.
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private fun showEnableLocationDialog() {
        context?.let {
            EnableLocationDialogFragment.show(object : CompletableObserver {
                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onComplete() {
                    activity?.let {
                        // The spinner covers the wait for the system permission prompt, and both
                        // branches of onRequestPermissionsResult hide it again.
                        spinner.show(activity)
                    }
                    // Calling the fragment's own requestPermissions routes the answer to this
                    // fragment's onRequestPermissionsResult, matched there by
                    // LOCATION_REQUEST_CODE.
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PermissionChecker.LOCATION_REQUEST_CODE)
                }

                override fun onError(userDidNotWantToEnable: Throwable) {
                    validationObserver?.onError(userDidNotWantToEnable)
                    dismiss()
                }
            }, requireContext(), parentFragmentManager)
        } ?: run {
            validationObserver?.onError(Throwable("Context or FragmentManager is null"))
            dismiss()
        }
    }

    private fun showGpsOffDialog() {
        context?.let {
            GpsLocationOffDialogFragment.show(object : CompletableObserver {
                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onComplete() {
                    // Accepting this dialog does not finish the check. The observer stays pending
                    // until the user returns and onResume checks again.
                    openLocationSettings()
                }

                override fun onError(userDidNotWantToEnable: Throwable) {
                    validationObserver?.onError(userDidNotWantToEnable)
                    dismiss()
                }
            }, requireContext(), parentFragmentManager)
        } ?: run {
            validationObserver?.onError(Throwable("Context or FragmentManager is null"))
            dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.permissionGranted.observe(lifecycleOwner, Observer { arePermissionsGranted ->
            if (arePermissionsGranted) {
                proceedIfLocationEnabled()
            } else {
                showEnableLocationDialog()
            }
        })

        viewModel.permissionError.observe(lifecycleOwner, Observer {
            validationObserver?.onError(Throwable("There was an error getting if permission is enabled or not"))
            dismiss()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only grantResults[0] is read, which fits the single permission requested above. A
        // different request code, or an empty grantResults from a cancelled prompt, falls through
        // to the denial branch.
        if (requestCode == PermissionChecker.LOCATION_REQUEST_CODE &&
            permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            spinner.hide()
            proceedIfLocationEnabled()
        } else {
            spinner.hide()
            validationObserver?.onError(Throwable("User denied permissions"))
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just the first, so coming back from settings re-evaluates
        // both permission and location.
        viewModel.requestPermission()
    }

    // Removes an already added fragment with this tag, then adds this one.
    override fun show(fragmentManager: FragmentManager, tag: String) {
        // Dropping an earlier fragment with the same tag keeps only one of these checks attached.
        // commit() is asynchronous, so the add happens on a later pass of the main thread.
        val transaction = fragmentManager.beginTransaction()
        fragmentManager.findFragmentByTag(tag)?.let { prevFragment ->
            transaction.remove(prevFragment)
        }
        transaction.add(this, tag).commit()
    }

    companion object {

        private val TAG = CheckLocationFragment::class.java.simpleName

        fun newInstance(
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CheckLocationFragment {
            val baseMessageFragment: BaseMessageFragment =
                CheckLocationFragment()
            return BaseMessageFragment.launch(
                baseMessageFragment, validationObserver, fragmentManager, TAG,
                false
            ) as CheckLocationFragment
        }
    }
}

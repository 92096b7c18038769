/*
 * Shows the image-upload screen for one case. onCreate sets up the toolbar and up navigation,
 * reads the case id that createIntent put into the launch intent, and then places an
 * UploadImagesFragment built with that id into the fragment container. A launch without the extra
 * fails in onCreate with an IllegalArgumentException.
 */
package selveno.raldalix.presentation.ui.addimages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.api.StringEventListener
import app.base.BaseActivity2
import app.base.BaseFrameActivity
import com.es.CEdev.framework.BaseFragment
import res.DrawableResources
import app.res.ids.IdResources
import res.StringResources

class UploadImagesActivity : BaseActivity2(), StringEventListener {

  /**
   * Set once in onCreate from the intent extras; because it is lateinit, reading it before that
   * throws.
   */
  private lateinit var salesforceCaseId: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    currentActivity = this
    isHomeScreen = false
    toolbar = findViewById(getToolbarId())
    setupToolbar(toolbar)
    updateTitle(resources.getString(StringResources.uploadImagesTitle))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setHomeAsUpIndicator(DrawableResources.upIndicator)
    setLeftButton(getString(StringResources.leftButtonLabel))
    moduleSpinnerConditional(false)

    // This must run before showUploadFragment, because createFragment reads salesforceCaseId. A
    // missing extra and a null value both end in the exception.
    salesforceCaseId = intent.extras?.getString(EXTRA_SALESFORCE_CASE_ID)
      ?: throw IllegalArgumentException("$EXTRA_SALESFORCE_CASE_ID not passed")

    showUploadFragment()
  }

  override fun getToolbarId() = IdResources.toolbar

  override fun onDestroy() {
    super.onDestroy()
    finish()
  }

  @Deprecated("Deprecated in Java")
  @Suppress("DEPRECATION")
  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String?>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  private fun createFragment(): BaseFragment {
    // The fragment gets the case id through its factory method.
    return UploadImagesFragment.newInstance(salesforceCaseId = salesforceCaseId)
  }

  private fun showUploadFragment() {
    replaceFragment(
      supportFragmentManager.beginTransaction(),
      createFragment(),
      true,
      BaseFrameActivity.logTag,
      IdResources.fragmentContainer
    )
  }

  fun setLoading(loading: Boolean?) {
  }

  override fun onFirst(firstString: String?) {
  }

  override fun onSecond(secondString: String?) {
  }

  companion object {
    /**
     * createIntent and onCreate share this key, so both must keep using the same constant.
     */
    private const val EXTRA_SALESFORCE_CASE_ID = "raldalix_salesforce_case_id"

    fun createIntent(context: Context, salesforceCaseId: String): Intent {
      val intent = Intent(context, UploadImagesActivity::class.java)
      intent.putExtra(EXTRA_SALESFORCE_CASE_ID, salesforceCaseId)
      return intent
    }
  }
}

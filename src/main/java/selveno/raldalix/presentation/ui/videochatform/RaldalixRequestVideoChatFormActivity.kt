/*
 * Hosts the video chat request form. onCreate sets up the main toolbar, the title, the up
 * indicator and the second toolbar. On a fresh start it then commits the form fragment into the
 * fragment container through openFragment. The StringEventListener callbacks have empty bodies, so
 * events delivered to this activity have no effect here.
 */
package selveno.raldalix.presentation.ui.videochatform

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.base.BaseActivity2
import com.es.CEdev.framework.BaseFragment
import app.api.StringEventListener
import org.koin.androidx.viewmodel.ext.android.getViewModel
import resources.ColorRes
import app.res.ids.IdResources
import res.StringResources

class RaldalixRequestVideoChatFormActivity : BaseActivity2(), StringEventListener {
    
    /**
     * Resolved through Koin only on first access. NONE mode does no locking, so it should only be
     * touched from the main thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(clazz = RaldalixRequestVideoChatViewModel::class)
    }
    
    companion object {
        private val TAG = RaldalixRequestVideoChatFormActivity::class.java.simpleName
    }
    
    override fun getToolbarId(): Int {
        return IdResources.toolbar
    }
    
    private fun createFormFragment(): BaseFragment {
        return RaldalixRequestVideoChatFormFragment.FACTORY.newInstance()
    }
    
    private fun showFormFragment() {
        // A new transaction is begun here and handed to openFragment together with the new
        // fragment, the class-name tag and the container id.
        val existingFragment = supportFragmentManager.beginTransaction()
        val newFragment: BaseFragment = createFormFragment()
        openFragment(existingFragment, newFragment, true, TAG, IdResources.fragmentContainer)
    }
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBaseActivity2 = this
        mBSecondToolbarExtensionIsVisible = false
        // mToolbar is looked up by the id that getToolbarId returns, and it must be assigned
        // before it is passed to setupToolbar.
        mToolbar = findViewById<Toolbar>(toolbarId)
        setupToolbar(mToolbar)
        setCharSequenceWithSpan(resources.getString(StringResources.toolbarTitle))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(ColorRes.homeAsUpIcon)
        setSecondToolbarText(getString(StringResources.secondToolbarTitle))
        setSecondToolbarIcon(false)
        // Opened only on a fresh create; after a recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            showFormFragment()
        }
    }

    override fun onFlagChanged(flag: Boolean?) {}

    override fun onFirst(value: String) {}

    override fun onSecond(value: String) {}

    public override fun onDestroy() {
        super.onDestroy()
        finish()
    }
}

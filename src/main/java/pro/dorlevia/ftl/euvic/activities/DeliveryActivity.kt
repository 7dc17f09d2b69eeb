package pro.dorlevia.ftl.euvic.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit
import pro.dorlevia.ftl.euvic.AppMain
import pro.dorlevia.ftl.euvic.R
import pro.dorlevia.ftl.euvic.adapters.DeliveryAdapter
import pro.dorlevia.ftl.euvic.core.logic.DeliveryLogic
import pro.dorlevia.ftl.euvic.core.models.DeliveryPlan

class DeliveryActivity : ActivityBase() {

    companion object {
        const val TAG = "DeliveryActivity"
        const val RETRY_TIMEOUT_VALUE = 10L
    }

    private var adapter: DeliveryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery)
        setTitle(getString(R.string.main_dostawy))
        onCreated()
        initRetryButton()
        refreshLayout()
    }

    /**
     * Synchronized so concurrent calls from background work don't rebuild the adapter in parallel.
     * View work always lands on the UI thread.
     */
    @Synchronized override fun refreshLayout() {
        super.refreshLayout()
        if (isMainThread()) runRefreshLayout()
        else
            runOnUiThread {
                runRefreshLayout()
            }
    }

    private fun runRefreshLayout() {
        // The adapter is rebuilt on every refresh from the current sorted plans, so it never holds
        // a stale list.
        initAdapter()
        setupRecycler()
        adapter?.notifyDataSetChanged()
    }

    private fun initRetryButton() {
        // Throttled so repeated taps don't trigger several reloads at once
        val observable = RxView.clicks(findViewById<Button>(R.id.activity_delivery_retry_button))
                .throttleFirst(RETRY_TIMEOUT_VALUE, TimeUnit.SECONDS)
        // The click subscription is never disposed and lives as long as the button.
        observable.subscribe {
            // Reloads only for an authenticated user; otherwise the tap is ignored.
            if (AppMain.instance.sessionLogic.user.isAuth)
                DeliveryLogic.instance.processPlansReload(this)
        }
    }

    private fun initAdapter() {
        val plans = DeliveryLogic.instance.sortedPlans
        DeliveryLogic.instance.logPlanNumbers("sorted plans", plans)
        adapter = DeliveryAdapter(plans, this::onItemClick, this)
    }

    private fun setupRecycler() {
        findViewById<RecyclerView>(R.id.activity_delivery_list).layoutManager = LinearLayoutManager(this)
        // The first set attaches the adapter; later refreshes swap it and drop the old view pool,
        // since every refresh builds a new adapter.
        if (findViewById<RecyclerView>(R.id.activity_delivery_list).adapter == null)
            findViewById<RecyclerView>(R.id.activity_delivery_list).adapter = adapter
        else
            findViewById<RecyclerView>(R.id.activity_delivery_list).swapAdapter(adapter, true)
        setRecyclerVisibility()
    }

    private fun setRecyclerVisibility() {
        val recycler = findViewById<RecyclerView>(R.id.activity_delivery_list)
        val adapter = recycler?.adapter
        // A missing recycler or adapter counts as not empty, so the list stays visible rather than
        // the empty view.
        val adapterEmpty = recycler != null && adapter != null && adapter.itemCount == 0
        if (adapterEmpty) {
            findViewById<RecyclerView>(R.id.activity_delivery_list).visibility = View.GONE
            findViewById<FrameLayout>(R.id.activity_delivery_empty_view).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.activity_delivery_empty_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.activity_delivery_list).visibility = View.VISIBLE
        }
    }

    fun onItemClick(plan: DeliveryPlan) {
        // The plan is stored before switching so TasksActivity can read it.
        appLogic.selectedPlan = plan
        AppMain.instance.logger.debug("PLAN SELECTED: $plan")
        switchScreen(TasksActivity::class.java)
    }

    override fun onResume() {
        // Refreshes before super.onResume so data changed while paused is shown on return.
        refreshLayout()
        super.onResume()
    }

    /**
     * Back always goes to MainActivity instead of popping the stack.
     */
    override fun onBackPressed() {
        switchScreen(MainActivity::class.java)
    }
}

/*
 * Lets the user pick one value of a workflow select field and returns it to the caller as an
 * activity result. onCreate looks up the field by the workflow and field ids passed in the intent,
 * titles the screen with the field's name and lists its values. A tap on an item ends the activity
 * with RESULT_OK and that item's tag.
 */
package ak.im.ui.activity

import app.ui.adapter.TextItemAdapter
import ak.im.module.BaseField
import ak.im.module.SelectField
import ak.im.sdk.manager.WorkflowManager
import im.ui.view.RecyclerViewItemDecoration
import app.res.AppConstants
import app.res.LayoutRes2
import app.res.ViewIds
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WorkflowSelectActivity : SlideBaseActivity(){
    private lateinit var mRecyclerView: RecyclerView
    private var titleView: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before any content is added, so the
        // no-title feature comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_workflow_select)
        titleView = find(this, ViewIds.tv_title_back) as TextView?
        titleView?.setOnClickListener { onBackClicked(this,it) }
        mRecyclerView = find(this, ViewIds.rv) as RecyclerView
        val workflowId = intent.getStringExtra(AppConstants.passWorkflowIdKey) ?: ""
        val baseFieldId = intent.getStringExtra(AppConstants.passBaseIdKey) ?: ""
        val workflowManager = WorkflowManager.getInstance()
        val baseField: BaseField? = workflowManager.getBaseFieldByWorkflowIdAndFieldId(workflowId, baseFieldId)
        // Missing extras become empty ids. If no field matches, the activity finishes without
        // setting a result, which the caller receives as RESULT_CANCELED.
        if (baseField == null) {
            finish()
            return
        }

        titleView?.text = baseField.name
        // The field is cast to SelectField, so ids naming any other field type throw
        // ClassCastException here; onItemClicked receives each tapped item view.
        val adapter = TextItemAdapter(this, (baseField as SelectField).values, this::onItemClicked)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val decoration = RecyclerViewItemDecoration.Builder.defaultZeroMarginBuilder().build()
        val itemDecoration = RecyclerViewItemDecoration(this, decoration)
        itemDecoration.includeEdges = true
        mRecyclerView.addItemDecoration(itemDecoration)
        mRecyclerView.adapter = adapter
    }

    companion object {
        private fun onBackClicked(workflowSelectActivity: WorkflowSelectActivity, it: View?) {
            workflowSelectActivity.finish()
        }
    }

    /**
     * Each item view's tag must hold the value as a String; it is returned under selectedValueKey.
     */
    private fun onItemClicked(view: View) {
        val intent = Intent()
        intent.putExtra(AppConstants.selectedValueKey, view.tag as String)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}

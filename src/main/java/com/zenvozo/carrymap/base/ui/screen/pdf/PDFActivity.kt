/*
 * Displays a PDF in a PDFView, taken from either a file or a bundled asset depending on the sealed
 * Parameters the template activity delivers. The view is configured once parameters load: vertical
 * scrolling, and fit-to-width after loading. The toolbar shows the help title and an up button
 * that closes the activity.
 */
package com.zenvozo.carrymap.base.ui.screen.pdf

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.ade.ui.screen.TemplateParameters
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.TemplateActivity
import com.github.barteksc.pdfviewer.PDFView
import java.io.File

@Layout(layoutName = "act_pdf", toolbarName = "tool_bar")
class PDFActivity : TemplateActivity<PDFActivity.Parameters>() {

    /**
     * Exactly two cases, so the when below needs no else branch.
     */
    sealed class Parameters : TemplateParameters() {
        class FILE(val file: File) : Parameters()
        class ASSET(val assetName: String) : Parameters()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onResume() {
        super.onResume()
        title = getString(R.string.settings_help)
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onParametersDidLoad(parameters: Parameters) {
        findViewById<PDFView>(R.id.act_pdf_view)?.let { view ->
            try {
                // Both branches yield the same configurator type, so the chained settings apply to
                // either source. A missing view skips everything, and load errors are only
                // printed.
                when (parameters) {
                    is Parameters.FILE -> view.fromFile(parameters.file)
                    is Parameters.ASSET -> view.fromAsset(parameters.assetName)
                }.swipeHorizontal(false).onLoad {
                    view.fitToWidth()
                }.load()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return false
    }
}

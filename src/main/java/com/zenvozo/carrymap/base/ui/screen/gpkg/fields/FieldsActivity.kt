/*
 * Lists the fields of a GeoPackage layer passed in the intent and lets the user add new ones.
 * FieldsInteractor does the loading, adding, removing, checking and saving, and answers through
 * the Callback methods here. Each answer updates the fields list and redraws the adapter from it.
 * A new field, marked by a null field, is named and then given a type in two dialogs. Choosing the
 * type asks the interactor to recheck, and its answer switches the apply button through
 * onCheckedNewFields and invalidateOptionsMenu.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.fields

import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.manager.gpkg.model.ManagedField
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.gpkg.fields.interactor.FieldsInteractor
import com.zenvozo.carrymap.base.ui.screen.gpkg.fields.repo.FieldsRepository
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.gpkg.GPKGMapLayer
import com.zenvozo.threading.BackgroundThread
import com.zenvozo.threading.MainThread

/**
 * The fields of a GeoPackage layer. New fields get a name and a type here and are written into
 * the layer on apply; a new field that is not applied yet can be removed with a long press.
 */
@Layout(layoutName = "act_fields", toolbarName = "tool_bar", optionsMenuName = "frg_fields")
class FieldsActivity : Activity(), FieldsInteractor.Callback {

    /**
     * Built in onActivityCreate, so it exists before the list listeners and onLoad use it.
     */
    private lateinit var interactor: FieldsInteractor
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Kept in the same order as the adapter rows, so a clicked position indexes straight into it.
     */
    private val fields = ArrayList<ManagedField>()
    /**
     * Set only in onCheckedNewFields; it decides whether apply is visible and whether it saves.
     */
    private var isShowApply = false

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setFinishAnimation(com.zenvozo.ade.R.anim.act_slide_in_right, com.zenvozo.ade.R.anim.act_slide_out_right)
        @Suppress("DEPRECATION")
        val mapLayer = intent.getSerializableExtra(KEY_INTENT_MAP_LAYER) as? GPKGMapLayer
        interactor = FieldsInteractor(MainThread.getInstance(), BackgroundThread.getInstance(), FieldsRepository(mapLayer), this)
    }

    override fun onFindViews() {
        super.onFindViews()
        val content = findViewById<FrameLayout>(R.id.act_fields_frm_content)
        val listView = ListView(this)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            val field = fields[position]
            // Only a field not yet written to the layer, with no field behind it, can be renamed;
            // other rows ignore taps.
            if (field.field == null) {
                askName(field)
            }
        }
        listView.setOnItemLongClickListener { _, _, position, _ ->
            val field = fields[position]
            if (field.field == null) {
                interactor.removeField(field)
            }
            // Returning true consumes every long press, so no click follows it, even on rows that
            // cannot be removed.
            true
        }
        // The list is added only when the content frame is found.
        content?.addView(listView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.act_fields_txt_caption)
        // With no caption extra, the subtitle is set to null and not shown.
        supportActionBar?.subtitle = intent.getStringExtra(KEY_INTENT_CAPTION)
    }

    override fun onLoad(savedInstanceState: Bundle?) {
        super.onLoad(savedInstanceState)
        interactor.execute()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // This runs again after each invalidateOptionsMenu from onCheckedNewFields.
        menu.findItem(R.id.menu_btn_apply)?.isVisible = isShowApply
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_btn_add -> interactor.addNewField()
            // Apply is checked again here, and a hidden apply shows a message instead of saving.
            R.id.menu_btn_apply -> if (isShowApply) {
                interactor.saveNewFields()
            } else {
                showInfo(Message(R.string.header_attention, R.string.msg_cant_save_fields))
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Replaces the whole list, then sets apply from the loaded state.
     */
    override fun onLoaded(fields: List<ManagedField>, isShowApply: Boolean) {
        this.fields.clear()
        this.fields.addAll(fields)
        showFields()
        onCheckedNewFields(isShowApply)
    }

    override fun onAdded(field: ManagedField) {
        fields.add(field)
        showFields()
        // A new field asks for its name at once.
        askName(field)
    }

    override fun onRemoved(field: ManagedField) {
        fields.remove(field)
        showFields()
    }

    override fun onCheckedNewFields(hasNewFields: Boolean) {
        isShowApply = hasNewFields
        invalidateOptionsMenu()
    }

    private fun showFields() {
        adapter.clear()
        // Each row is the name and the type title separated by two spaces, then trimmed; for
        // example, "depth" with DOUBLE shows the double title after it, and a field with neither
        // name nor type shows an empty row.
        adapter.addAll(fields.map { field ->
            val type = field.type?.let { getString(typeTitle(it)) } ?: ""
            "${field.name ?: ""}  $type".trim()
        })
    }

    /** Asks the name of a new field, then its type. */
    private fun askName(field: ManagedField) {
        // No dialog is opened on a finishing activity.
        if (isFinishing) {
            return
        }
        MaterialDialog.Builder(this)
            .title(R.string.header_add_field_name)
            .inputType(InputType.TYPE_CLASS_TEXT)
            .input(getString(R.string.frg_gpkg_txt_field_name), field.name ?: "", false) { _, input ->
                val name = input.toString().trim()
                // Uniqueness ignores case and skips the field itself by identity; for example,
                // "Depth" clashes with an existing "depth", but renaming a field to its own name
                // passes.
                val isTaken = fields.any { it !== field && it.name.equals(name, ignoreCase = true) }
                // The whole name must match the pattern; for example, "2nd" and "my field" are
                // refused.
                if (!NAME_PATTERN.matches(name) || isTaken) {
                    showInfo(Message(R.string.header_attention, R.string.frg_gpkg_fields_does_not_match_pattern))
                } else {
                    // The name is stored only after it passes; a refused name closes the dialog,
                    // keeps the old name and does not go on to the type.
                    field.name = name
                    showFields()
                    askType(field)
                }
            }
            .negativeText(R.string.dlg_btn_cancel)
            .show()
    }

    /**
     * Cancelling this dialog leaves the type as it was and skips the recheck.
     */
    private fun askType(field: ManagedField) {
        MaterialDialog.Builder(this)
            .title(R.string.frg_fields_txt_field_type)
            .items(NEW_FIELD_TYPES.map { getString(typeTitle(it)) })
            .itemsCallback { _, _, position, _ ->
                field.type = NEW_FIELD_TYPES[position]
                showFields()
                // The recheck answers through onCheckedNewFields, which may show the apply button.
                interactor.checkNewFields()
            }
            .negativeText(R.string.dlg_btn_cancel)
            .show()
    }

    /**
     * Several storage types share one title; for example, SMALL_INTEGER, BIG_INTEGER and OID all
     * show as integer, and any unlisted type shows as text.
     */
    private fun typeTitle(type: Field.Type): Int = when (type) {
        Field.Type.SMALL_INTEGER, Field.Type.INTEGER, Field.Type.BIG_INTEGER, Field.Type.OID -> R.string.field_integer_type
        Field.Type.SINGLE, Field.Type.DOUBLE -> R.string.field_double_type
        Field.Type.DATE -> R.string.field_date_type
        Field.Type.BOOLEAN -> R.string.field_boolean_type
        else -> R.string.field_text_type
    }

    /**
     * The caption key is read with getStringExtra, and the layer key with getSerializableExtra as
     * a GPKGMapLayer.
     */
    companion object {
        @JvmField
        val KEY_INTENT_CAPTION = FieldsActivity::class.java.name + ".key_intent_caption"

        @JvmField
        val KEY_INTENT_MAP_LAYER = FieldsActivity::class.java.name + ".key_intent_map_layer"

        /** Types a new field can take, in the order they are offered. */
        private val NEW_FIELD_TYPES = listOf(
            Field.Type.STRING,
            Field.Type.INTEGER,
            Field.Type.DOUBLE,
            Field.Type.DATE,
            Field.Type.BOOLEAN
        )

        /** A field name starts with a letter or underscore and holds letters, digits and underscores. */
        private val NAME_PATTERN = Regex("[A-Za-z_][A-Za-z0-9_]*")
    }
}

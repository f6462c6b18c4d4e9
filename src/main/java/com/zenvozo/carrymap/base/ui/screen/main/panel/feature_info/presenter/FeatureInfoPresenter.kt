/*
 * Base presenter of the feature panels. Events come from the view: resume, activity results, field
 * taps and typing, QR scans, coordinate taps, menu items and attachments. Changed values are
 * written through the source's field contents source, and the view is then asked to reload. The
 * view, router and interactor are set from outside; activity, panel and source are fetched through
 * the accessory on each access, so any of them can be null at any call, and most handlers return
 * early then. Attachments are read on a background thread and handed to the view on the main
 * thread. focusedContent tracks the one field being typed in, and clearFocus must run before a
 * dialog takes over editing.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.presenter

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.file.FileInput
import com.zenvozo.audio.AudioBuilder
import com.zenvozo.audio.AudioContract
import com.zenvozo.audio.entity.AudioResourceProvider
import com.zenvozo.audio.entity.InitialData
import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.base.core.IconStyle
import com.zenvozo.carrymap.base.core.SimpleIconName
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem
import com.zenvozo.carrymap.base.core.manager.gpkg.model.GeometryParams
import com.zenvozo.carrymap.base.core.manager.settings.SettingsManager
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.attachment.AttachmentActivity
import com.zenvozo.carrymap.base.ui.screen.attachment.SaveAttachmentsInteractor
import com.zenvozo.carrymap.base.ui.screen.attachment.task.DeleteAttachTask
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.attachment.AttachmentsStorageProvider
import com.zenvozo.carrymap.base.ui.screen.gpkg.property.feature.dialog.DateTimeDialog
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.FeatureInfo
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.FieldContent
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.IFieldContentsSource
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.MenuItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.UIFileAttachmentsItem
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.fieldContentsSourceFeatureClass
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.fieldContentsSourceSubtypeCode
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.getCategoryField
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.entity.toGeodatabaseOrNull
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.interactor.FeatureInfoInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.router.IFeatureInfoRouter
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.FeatureInfoUtils
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.utils.QRResult
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.FeatureInfoEditText
import com.zenvozo.carrymap.base.ui.screen.main.panel.feature_info.view.IFeatureInfoView
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.data.AttachFeatureModel
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.interactor.AttachesInteractor
import com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.model.GpkgAttachImage
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.InfoPanel
import com.zenvozo.carrymap.base.ui.screen.main.panel.info.content.domain.entity.CameraInput
import com.zenvozo.carrymap.gallery.GalleryActivity
import com.zenvozo.carrymap.images.model.ImageItem
import com.zenvozo.carrymap.sdk.geodatabase.Field
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.Geometry
import com.zenvozo.threading.BackgroundThread
import com.zenvozo.threading.MainThread
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.concurrent.Executor

/**
 * What the feature panels share: editing the fields, the coordinates bar, the attachments and the
 * menu. The panel itself is held weakly.
 */
abstract class FeatureInfoPresenter<
        TRouter : IFeatureInfoRouter,
        TAccessory : FeatureInfo.IAccessory,
        TView : IFeatureInfoView> : IFeatureInfoViewHandler {

    /**
     * Every use goes through get(), and a step is skipped when the view is gone.
     */
    private var viewReference: WeakReference<TView>? = null
    private var routerValue: TRouter? = null
    /**
     * Optional; the long-click copy falls back to a new FeatureInfoInteractor when none was set.
     */
    private var interactorValue: FeatureInfoInteractor? = null

    /** The field whose text is being typed, if any. */
    private var focusedContent: FieldContent? = null
    /**
     * Set true at the start of reloadAttachments, so reload reads the attachments only once; later
     * reads come from resume, activity results and finished deletions or recordings.
     */
    private var attachmentsLoaded = false

    /** The audio dialog's view until the dialog adds it: the dialog holds it only weakly. */
    private var audioView: AudioContract.IAudioMainView? = null

    /**
     * Supplies the activity, panel and source; the properties below read it again on every access
     * and cache nothing.
     */
    abstract fun getAccessory(): TAccessory

    fun getView(): WeakReference<TView>? = viewReference

    fun setView(view: WeakReference<TView>?) {
        viewReference = view
    }

    fun getRouter(): TRouter? = routerValue

    fun setRouter(router: TRouter?) {
        routerValue = router
    }

    fun getInteractor(): FeatureInfoInteractor? = interactorValue

    fun setInteractor(interactor: FeatureInfoInteractor?) {
        interactorValue = interactor
    }

    protected val activity: Activity?
        get() = getAccessory().getFeatureInfoAccessoryActivity()

    protected val infoPanel: InfoPanel?
        get() = getAccessory().getFeatureInfoAccessoryInfoPanel()

    protected val source: FeatureInfo.ISource?
        get() = getAccessory().getFeatureInfoAccessorySource()

    /**
     * Null when there is no source or it has no field contents; setValue and getChoices then do
     * nothing.
     */
    private val fieldsSource: IFieldContentsSource?
        get() = source?.featureInfoSourceFieldContentsSource

    /**
     * Shows the source again; the attachments are read the first time.
     */
    fun reload() {
        // The view is refreshed before the first attachments read starts, so the fields appear
        // without waiting for the attachments.
        viewReference?.get()?.featureInfoViewReload()
        if (!attachmentsLoaded) {
            reloadAttachments()
        }
    }

    /**
     * The field that was being typed in loses the focus.
     */
    fun clearFocus() {
        // The flag on the content is reset first, so the row stops drawing as focused; then the
        // reference and the Android view focus are dropped.
        focusedContent?.isFocused = false
        focusedContent = null
        activity?.currentFocus?.clearFocus()
    }

    /**
     * Shows the tapped point in the chosen coordinate format, or hides the bar without one.
     */
    protected fun reloadCoordinates() {
        val view = viewReference?.get() ?: return
        val context = activity ?: return
        // The main wkid is read from the settings on each call, so a changed setting shows on the
        // next resume; a null or empty text hides the bar.
        val coordinates = source?.featureInfoSourceGetInitialCoordinates(SettingsManager(context).getMainWkid())
        if (coordinates.isNullOrEmpty()) {
            view.featureInfoViewHideCoordinatesView()
        } else {
            view.featureInfoViewSetCoordinates(coordinates)
        }
    }

    /**
     * Reads the images and files of the feature off the main thread and shows them.
     */
    protected fun reloadAttachments() {
        // The flag is set before the early return, so a feature without an attachments provider is
        // not tried again by reload.
        attachmentsLoaded = true
        val row = source?.featureInfoSourceAttachmentsProvider
        if (row == null) {
            // An empty list clears any thumbnails shown before.
            viewReference?.get()?.featureInfoViewAttachmentsData = emptyList()
            return
        }
        val interactor = AttachesInteractor(AttachFeatureModel(row))
        // The handler gets a pair: photos first, then each file wrapped as UIFileAttachmentsItem.
        // For example, 2 photos and 1 file give [photo, photo, file], the order the gallery later
        // indexes.
        interactor.setHandler { attaches ->
            val items = ArrayList<ImageItem>(attaches.first.photoList)
            attaches.second.fileList.mapTo(items) { UIFileAttachmentsItem(it) }
            // The load runs on the background thread, so the result is posted to the main thread,
            // and the view is looked up again there because it may be gone by then.
            MainThread.getInstance().post {
                viewReference?.get()?.featureInfoViewAttachmentsData = items
            }
        }
        BackgroundThread.getInstance().post { interactor.loadAttaches() }
    }

    /**
     * Only stores the value; callers call reload afterwards to show it.
     */
    private fun setValue(field: Field, value: Serializable?) {
        fieldsSource?.fieldContentsSourceSetValue(field, value)
    }

    private fun toast(resId: Int) {
        val context = activity ?: return
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    // -----------------------------------------------------------------------
    // # region IFeatureInfoInput
    // -----------------------------------------------------------------------

    override fun featureInfoInputOnResume() {
        // Attachments are read before reload; since reloadAttachments sets the flag, reload does
        // not read them a second time.
        reloadCoordinates()
        reloadAttachments()
        reload()
    }

    override fun featureInfoInputOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The gallery returns only the images the user deleted; a cancelled one changes nothing.
        if (requestCode == InfoPanel.REQUEST_IMAGE_GALLERY && resultCode == android.app.Activity.RESULT_OK) {
            (data?.getSerializableExtra(GalleryActivity.KEY_DELETED_IMAGES) as? List<*>)?.forEach {
                // Deleted gallery entries are either images or wrapped files; both lead to their
                // AttachItem, and any other entry is skipped.
                val item = (it as? GpkgAttachImage)?.attachItem ?: (it as? UIFileAttachmentsItem)?.fileItem?.attachItem
                item?.let(::deleteAttach)
            }
        }
        // Both screens cause a new read whatever their result code; a stored deletion started
        // above reads them again once its task finishes.
        if (requestCode == REQUEST_CODE_ATTACHMENTS || requestCode == InfoPanel.REQUEST_IMAGE_GALLERY) {
            reloadAttachments()
        }
    }

    /**
     * Only the panel is refreshed; the geometry and the point passed in are not read here.
     */
    override fun featureInfoInputOnGeometryChanged(geometry: Geometry, lastAddedPoint: GeoPoint?) {
        reload()
    }

    override fun featureInfoInputOnNewPointAdded(geoPoint: GeoPoint, geometry: Geometry?) {
        reload()
    }

    /**
     * A scanned code is put into the field it was scanned for.
     */
    override fun featureInfoInputOnQRDidReceive(qrResult: QRResult?) {
        when (qrResult) {
            is QRResult.Success -> {
                val fieldsSource = fieldsSource ?: return
                // The field is matched by the name the scan was started for; a name that no longer
                // matches drops the result silently.
                val field = fieldsSource.fieldContentsSourceFields
                    .firstOrNull { it.name == qrResult.data.fieldName } ?: return
                val content = qrResult.data.content
                // When toGeodatabaseOrNull gives no value for the scanned text, the raw string is
                // stored, so a scan is never dropped because of the field type.
                setValue(field, field.toGeodatabaseOrNull(content, true) ?: content)
                // Focus is cleared before reload, so a row being typed in does not keep its old
                // text over the scanned value.
                clearFocus()
                reload()
            }
            is QRResult.CameraPermissionNotGranted -> toast(R.string.msg_no_camera_permission)
            else -> Unit
        }
    }

    // endregion

    // -----------------------------------------------------------------------
    // # region IFeatureInfoViewHandler
    // -----------------------------------------------------------------------

    /**
     * A read-only field opens the link it holds; an editable one is chosen from its values, picked
     * as a date, or typed in.
     */
    override fun featureInfoViewFieldContentDidClick(fieldContent: FieldContent, textView: TextView) {
        val activity = activity ?: return
        if (!fieldContent.isEditable) {
            val url = fieldContent.value?.toString()?.trim()
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                infoPanel?.openUrl(url)
            }
            return
        }
        val field = fieldContent.field
        // The result picks the editor: a non-null list means a list dialog, even for a date field
        // with a coded domain; otherwise DATE gets the date picker, and every other type is typed
        // in.
        val choices = getChoices(field)
        when {
            choices != null -> {
                // Closes any row still being typed in, so its text does not outlive the dialog's
                // choice.
                clearFocus()
                MaterialDialog.Builder(activity)
                    .title(fieldContent.title)
                    .items(choices.map { it.first })
                    .itemsCallback { _, _, which, _ ->
                        setValue(field, choices[which].second)
                        reload()
                    }
                    .show()
            }
            field.type == Field.Type.DATE -> {
                clearFocus()
                val dialog = DateTimeDialog()
                dialog.setListener(object : DateTimeDialog.Listener {
                    override fun onDateTimeSelected(calendar: Calendar) {
                        setValue(field, calendar)
                        reload()
                    }

                    override fun onDateTimeDeleted() {
                        setValue(field, null)
                        reload()
                    }
                })
                // The current value is passed only when it is a Calendar; otherwise the dialog
                // gets null. isNullable is passed so the dialog knows whether the value may be
                // cleared.
                dialog.showDialog(activity, fieldContent.value as? Calendar, field.isNullable)
            }
            else -> {
                // Only one content is focused at a time: the previous one is reset before the new
                // one is marked.
                focusedContent?.isFocused = false
                fieldContent.isFocused = true
                focusedContent = fieldContent
                // Rows become focusable only on a tap; featureInfoViewEnterDidTap turns this off
                // again.
                textView.isFocusable = true
                textView.isFocusableInTouchMode = true
                textView.requestFocus()
                if (textView is EditText) {
                    // Puts the cursor after the last character, so typing appends to the value.
                    textView.setSelection(textView.text?.length ?: 0)
                }
                (textView as? FeatureInfoEditText)?.handleFocus(field.type == Field.Type.STRING)
                activity.keyboardUtils.show()
            }
        }
    }

    /**
     * Ends typing; a number field that holds no number says so.
     */
    override fun featureInfoViewEnterDidTap(textView: TextView) {
        // Null when no row is being typed in; the checks then pass and only the focus and keyboard
        // are reset.
        val field = focusedContent?.field
        val text = textView.text?.toString().orEmpty()
        // Warns only for a non-empty, non-Z number field whose text gives no value; e.g. for such
        // text in an INTEGER field the toast shows, and the last accepted value stays stored,
        // since featureInfoViewTextDidChange ignored that text.
        if (field != null && field != GeometryParams.FIELD_Z && text.isNotEmpty() &&
            field.type in NUMBER_TYPES && field.toGeodatabaseOrNull(text, true) == null
        ) {
            toast(R.string.feature_info_invalid_text_for_number_field)
        }
        // Focus is cleared before the view loses focusability, so the content flag and view state
        // end together.
        clearFocus()
        (textView as? FeatureInfoEditText)?.handleFocus(false)
        textView.isFocusable = false
        textView.isFocusableInTouchMode = false
        activity?.keyboardUtils?.hide()
        reload()
    }

    /**
     * Keeps the typed value; text that is no value of the field type leaves the last value.
     */
    override fun featureInfoViewTextDidChange(field: Field, text: String) {
        // The Z field is stored as the raw text without conversion or emptiness check.
        if (field == GeometryParams.FIELD_Z) {
            setValue(field, text)
            return
        }
        // Empty text clears the value to null, whether or not the field is nullable.
        if (text.isEmpty()) {
            setValue(field, null)
            return
        }
        // Text that toGeodatabaseOrNull cannot turn into a value is ignored, so a partly typed or
        // wrong entry leaves the last accepted value in place.
        val value = field.toGeodatabaseOrNull(text, true) ?: return
        setValue(field, value)
    }

    override fun featureInfoViewHandlerQRButtonDidClick(editText: FeatureInfoEditText, field: Field) {
        val activity = activity ?: return
        FeatureInfoUtils.presentQR(field.name, activity)
    }

    /**
     * Each tap shows the point in the next coordinate format.
     */
    override fun featureInfoViewCoordinatesDidClick() {
        // The source decides which format comes next; a null text leaves the bar as it is.
        val coordinates = source?.featureInfoSourceGetCoordinates() ?: return
        viewReference?.get()?.featureInfoViewSetCoordinates(coordinates)
    }

    override fun featureInfoViewCoordinatesShareDidClick(coordinates: String) {
        infoPanel?.shareCoordinates(coordinates, source?.featureInfoSourceGetInitialGeoPoint())
    }

    override fun featureInfoViewCoordinatesDidLongClick(textView: TextView) {
        val context = activity ?: return
        val interactor = interactorValue ?: FeatureInfoInteractor()
        // The interactor trims the text, so the toast shows exactly what went to the clipboard.
        val text = interactor.featureInfoInteractorCopyCoordinatesText(textView.text.toString(), context)
        Toast.makeText(context, context.getString(R.string.value_copied) + ": " + text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens the gallery of all attachments at the tapped one.
     */
    override fun featureInfoViewAttachmentsItemDidClick(item: ImageItem) {
        val items = viewReference?.get()?.featureInfoViewAttachmentsData ?: return
        // An item no longer in the list (indexOf gives -1) opens the gallery at the first
        // position.
        val position = items.indexOf(item).coerceAtLeast(0)
        // The accessory decides whether the gallery may delete; deletions come back through
        // featureInfoInputOnActivityResult.
        infoPanel?.showImages(items, position, getAccessory().getFeatureInfoAccessoryIsSupportDeleteAttach())
    }

    /**
     * While editing, the category of the feature is chosen from the categories of its layer.
     */
    override fun featureInfoViewSymbolDidTap() {
        val activity = activity ?: return
        val fieldsSource = fieldsSource ?: return
        // Outside edit mode a symbol tap does nothing.
        if (fieldsSource.fieldContentsSourceMode != IFieldContentsSource.Mode.EDIT) return
        // A layer not drawn by unique-value categories gives no field, and the tap is ignored.
        val field = fieldsSource.fieldContentsSourceFeatureLayer?.getCategoryField() ?: return
        val symbols = source?.featureInfoSourceSymbolsList?.takeIf { it.isNotEmpty() } ?: return
        clearFocus()
        MaterialDialog.Builder(activity)
            .items(symbols.map { it.categoryName?.toString() ?: ADE.getString(R.string.no_data_field) })
            .itemsCallback { _, _, which, _ ->
                setValue(field, symbols[which].categoryName as? Serializable)
                reload()
            }
            .show()
    }

    override fun featureInfoViewMenuItemDidClick(item: MenuItem) {
        val infoPanel = infoPanel ?: return
        // May be null; menu items that need the row then do nothing, while the others still run.
        val row = infoPanel.detectRow
        when (item) {
            MenuItem.ZoomTo -> CameraInput.create(row)?.let { infoPanel.onZoom(it) }
            MenuItem.GeoNavigate -> row?.let { infoPanel.useAsTarget(it) }
            MenuItem.CreateHere -> infoPanel.addFeatureHere()
            MenuItem.ShowAll -> infoPanel.onShowObjects()
            MenuItem.Share -> row?.let { infoPanel.onShareFeature(it) }
            MenuItem.ClearGeometry -> infoPanel.clearGeometry()
            MenuItem.Edit -> onEditMenuItem()
            MenuItem.Delete -> onDeleteMenuItem()
            // All four attach items open the same attachments screen.
            MenuItem.AddAttachments,
            MenuItem.AttachByCamera,
            MenuItem.AttachByGallery,
            MenuItem.AttachByFile -> presentAttachments()
            MenuItem.AttachByMic -> presentAudio()
        }
    }

    // endregion

    /** Starts editing the feature; only a card of a stored feature offers it. */
    protected open fun onEditMenuItem() {}

    /** Deletes the feature; only a card of a stored feature offers it. */
    protected open fun onDeleteMenuItem() {}

    /**
     * Opens the attachments of the feature, where they are added and removed.
     */
    private fun presentAttachments() {
        val infoPanel = infoPanel ?: return
        val activity = activity ?: return
        // The provider must be Serializable to travel in the intent; otherwise nothing opens.
        val row = source?.featureInfoSourceAttachmentsProvider as? Serializable ?: return
        val intent = Intent(activity, AttachmentActivity::class.java)
        intent.putExtra(AttachmentActivity.KEY_INTENT_USER_ROW, row)
        intent.putExtra(AttachmentActivity.KEY_INTENT_IS_EDITABLE, true)
        // The result comes back to featureInfoInputOnActivityResult with this code, which reads
        // the attachments again.
        infoPanel.startActivityForResult(intent, REQUEST_CODE_ATTACHMENTS)
    }

    /**
     * Deletes an attachment as the attachments screen does: one not stored yet leaves the waiting
     * list, a stored one is removed from its layer and the attachments are read again.
     */
    private fun deleteAttach(item: AttachItem) {
        if (item.oid == -1L) {
            AttachmentsStorageProvider().removeAttachItem(item)
            return
        }
        // The task runs its work through an Executor that posts to the background thread; only
        // success reads the attachments again, while failure and cancel pass silently.
        DeleteAttachTask(item, Executor(BackgroundThread.getInstance()::post), object : DeleteAttachTask.Callback {
            override fun onLoaded() = reloadAttachments()
            override fun onFailed() {}
            override fun onCancelled() {}
        }).execute()
    }

    /**
     * Records an audio note and stores it as an attachment of the feature.
     */
    private fun presentAudio() {
        val activity = activity ?: return
        val row = source?.featureInfoSourceAttachmentsProvider ?: return
        val data = InitialData(AudioContract.AudioMode.RecorderAndPlayerMode, AudioResourceProvider(
            R.string.audio_add_title, R.string.dlg_btn_cancel, R.string.dlg_btn_ok,
            R.string.audio_delete_dlg_title, R.string.audio_delete_dlg_message, R.string.yes, R.string.no,
            SimpleIconName.img_editing_attach_audio_mic_blue.cell(),
            SimpleIconName.img_editing_attach_audio_mic_blue.cell(IconStyle.DISABLED),
            SimpleIconName.img_editing_attach_audio_mic_blue.cell(IconStyle.MARKED),
            SimpleIconName.img_editing_attach_audio_pause.cell(), SimpleIconName.img_editing_attach_audio_play_blue.cell(),
            SimpleIconName.img_editing_attach_audio_play_blue.cell(IconStyle.DISABLED),
            SimpleIconName.img_action_delete.cell(), SimpleIconName.img_action_delete.cell(IconStyle.DISABLED)), null)
        // The reference is dropped once the dialog finishes; only a successful result backed by a
        // file path is saved, and any other result just closes the dialog.
        data.completion = { result, view ->
            audioView = null
            view?.audioViewDismiss()
            val file = ((result as? AudioContract.AudioResult.Success)?.audioFile as? FileInput.FromFilePath)?.file
            if (file != null) SaveAttachmentsInteractor().addAttach(row, file, object : SaveAttachmentsInteractor.Callback {
                override fun onLoaded(item: AttachItem) = reloadAttachments()
                // The failure toast uses the activity captured when the dialog was opened.
                override fun onFailed() = Toast.makeText(activity, R.string.msg_failed_load_media, Toast.LENGTH_LONG).show()
            })
        }
        val dialog = AudioBuilder(data).build()
        audioView = dialog.audioView?.get()
        dialog.showDialog(activity.supportFragmentManager)
    }

    /**
     * The values a field is chosen from, as text and value: the subtypes for the subtype field,
     * the coded values of its domain, or yes and no for a boolean. Null for a field that is typed
     * in. A field that may stay empty starts with an empty entry.
     */
    private fun getChoices(field: Field): List<Pair<String, Serializable?>>? {
        val fieldsSource = fieldsSource ?: return null
        val featureClass = fieldsSource.fieldContentsSourceFeatureClass
        val choices = mutableListOf<Pair<String, Serializable?>>()
        // The subtype field lists each subtype by name, or by code when it has none, and returns
        // before the empty entry is added, so it never gets an empty choice.
        if (featureClass != null && featureClass.hasSubtype() && featureClass.subtypeField == field.name) {
            for (i in 0 until featureClass.subtypeCount) {
                val code = featureClass.getSubtypeCode(i)
                choices += Pair(featureClass.getSubtypeName(code) ?: code.toString(), code)
            }
            return choices
        }
        val subtypeCode = fieldsSource.fieldContentsSourceSubtypeCode
        // Same order as getDomainName: the subtype's domain when a subtype code is set, then the
        // layer's in-place coded domain, then the field's own domain.
        val domain = (if (subtypeCode != null) featureClass?.getSubtypeDomain(subtypeCode, field.name) else null)
            ?: fieldsSource.fieldContentsSourceFeatureLayer?.getInplaceCodedValueDomain(field)
            ?: field.domain
        when {
            domain != null -> for (i in 0 until domain.codeCount) {
                // A code without a name shows as empty text; a code value that is not Serializable
                // is stored as null.
                choices += Pair(domain.getCodeName(i) ?: "", domain.getCodeValue(i) as? Serializable)
            }
            field.type == Field.Type.BOOLEAN -> {
                choices += Pair(ADE.getString(R.string.yes), true)
                choices += Pair(ADE.getString(R.string.no), false)
            }
            else -> return null
        }
        // The empty entry goes in at index 0 after the list is built, shifting every index by one;
        // e.g. a nullable boolean gives ["", yes, no], so which = 1 stores true.
        if (field.isNullable) choices.add(0, Pair("", null))
        return choices
    }

    companion object {
        /** Request code of the attachments screen opened from a panel. */
        const val REQUEST_CODE_ATTACHMENTS = 17

        /**
         * Types checked by featureInfoViewEnterDidTap for the invalid-number warning; every one of
         * them is also in FieldUtils.userTypes.
         */
        private val NUMBER_TYPES = setOf(
            Field.Type.SMALL_INTEGER,
            Field.Type.INTEGER,
            Field.Type.BIG_INTEGER,
            Field.Type.SINGLE,
            Field.Type.DOUBLE,
        )
    }
}

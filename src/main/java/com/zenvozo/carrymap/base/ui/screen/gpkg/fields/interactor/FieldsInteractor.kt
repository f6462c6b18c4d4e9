/*
 * Connects a fields repository to a UI callback. The load, check, save and remove methods each
 * read or change the repository on the background thread, then post the result to the callback on
 * the main thread. Adding a field is the exception: it runs directly on the caller's thread. The
 * Boolean that comes with loaded lists and checks is the repository's hasNewFields answer, which
 * onLoaded receives as isShowApply.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.fields.interactor

import com.zenvozo.carrymap.base.core.manager.gpkg.model.ManagedField
import com.zenvozo.carrymap.base.ui.screen.gpkg.fields.repo.IFieldsRepository
import com.zenvozo.threading.IBackgroundThread
import com.zenvozo.threading.IMainThread

class FieldsInteractor(
    private val mainThread: IMainThread,
    private val backgroundThread: IBackgroundThread,
    private val repository: IFieldsRepository,
    val callback: Callback
) {
    interface Callback {
        fun onLoaded(fields: List<ManagedField>, isShowApply: Boolean)
        fun onAdded(field: ManagedField)
        fun onRemoved(field: ManagedField)
        fun onCheckedNewFields(hasNewFields: Boolean)
    }

    fun execute() {
        backgroundThread.post {
            val fields = repository.getFields()
            val hasNewFields = repository.hasNewFields()
            mainThread.post {
                callback.onLoaded(fields, hasNewFields)
            }
        }
    }

    /**
     * Runs synchronously on the calling thread, so onAdded fires before this returns, unlike the
     * methods that post their work.
     */
    fun addNewField() {
        repository.addField().let {
            callback.onAdded(it)
        }
    }

    fun checkNewFields() {
        backgroundThread.post {
            val hasNewFields = repository.hasNewFields()
            mainThread.post {
                callback.onCheckedNewFields(hasNewFields)
            }
        }
    }

    fun saveNewFields() {
        backgroundThread.post {
            // The list is read again after saving so that fields this save moved from pending into
            // the feature class show up as stored ones.
            repository.saveNewFields()
            //刷新数据
            val fields = repository.getFields()
            val hasNewFields = repository.hasNewFields()
            mainThread.post {
                callback.onLoaded(fields, hasNewFields)
            }
        }
    }

    fun removeField(managedField: ManagedField?) {
        backgroundThread.post {
            val removeField = repository.removeField(managedField)
            val hasNewFields = repository.hasNewFields()
            mainThread.post {
                // onRemoved fires only for a non-null field that the repository actually removed,
                // but the pending-state check is posted either way.
                managedField?.let {
                    if (removeField) {
                        callback.onRemoved(it)
                    }
                }
                callback.onCheckedNewFields(hasNewFields)
            }
        }
    }
}

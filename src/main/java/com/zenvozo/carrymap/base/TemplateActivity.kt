package com.zenvozo.carrymap.base

import android.os.Bundle
import com.zenvozo.ade.ui.screen.TemplateParameters
import com.zenvozo.carrymap.base.ui.Activity

/**
 * A program screen that is opened with parameters: the intent carries them under
 * [KEY_INTENT_PARAMETERS], and they reach [onParametersDidLoad] once the views are found.
 */
abstract class TemplateActivity<P : TemplateParameters> : Activity() {

    abstract fun onParametersDidLoad(parameters: P)

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        // Because P is erased, the cast only checks for TemplateParameters. A missing extra or one
        // of another type skips onParametersDidLoad without an error.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        (intent?.getSerializableExtra(KEY_INTENT_PARAMETERS) as? P)?.let { onParametersDidLoad(it) }
    }

    companion object {
        /**
         * JvmField makes this a plain static field for Java callers, which put the parameters
         * under this key.
         */
        @JvmField
        val KEY_INTENT_PARAMETERS = TemplateActivity::class.java.name + ".key_intent_parameters"
    }
}

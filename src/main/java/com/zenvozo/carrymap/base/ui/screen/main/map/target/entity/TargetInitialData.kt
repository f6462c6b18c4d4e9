/*
 * Bundles the values target setup takes together: the hosting activity, the target, the parent
 * view interface and the target repository.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.target.entity

import androidx.appcompat.app.AppCompatActivity
import com.zenvozo.carrymap.base.core.BrendData
import com.zenvozo.carrymap.base.ui.screen.main.map.target.view.ITargetParentView
import com.zenvozo.carrymap.base.ui.screen.main.repo.TargetRepository

data class TargetInitialData(
    val context: AppCompatActivity,
    val target: BrendData.Target,
    val parentView: ITargetParentView,
    val targetRepository: TargetRepository
)

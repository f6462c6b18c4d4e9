/*
 * Navigation hook that receives the exported file to share onward.
 */
package com.zenvozo.carrymap.base.ui.screen.main.panel.gpkg.share

import java.io.File

interface IShareFeatureNavigation {

    fun shareFeature(file: File)

}

/*
 * Horizontal line menu that offers feature types to add. When no custom list is set, it falls back
 * to point, line, polygon and camera. Clicks are disabled while the map's draw manager is started.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.line_menu

import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.R

@Layout(layoutName = "frg_add_feature")
class AddFeatureFragment : LineMenuFragment() {
    /**
     * A custom list set here applies until the menu closes, and the defaults return after onClose
     * clears it.
     */
    var addFeatureItems: List<AddFeatureItem>? = null

    override val items: List<Item> get() {
        val addFeatureItems = this.addFeatureItems ?: listOf(
            AddFeatureItem.Point(null),
            AddFeatureItem.Line(null),
            AddFeatureItem.Polygon(null),
            AddFeatureItem.Camera()
        )

        return addFeatureItems.map { Item(it.menuImage.line_menu(), it) }
    }

    override val defaultButtonImageRID: Int get() = R.drawable.img_map_add_feature
    override val activeButtonImageRID: Int get() = R.drawable.img_map_add_feature_active
    override val orientation: Orientation get() = Orientation.HORIZONTAL

    override fun isClickEnabled(): Boolean =
        !castActivity.mapListener.mapView.drawManager.isStarted

    override fun onClose() {
        super.onClose()
        addFeatureItems = null
    }
}

package com.zenvozo.carrymap.base.ui.screen.main.map.scalebar

import com.zenvozo.carrymap.base.R
import com.zenvozo.carrymap.dialog.model.ChooseItem
import com.zenvozo.repo.resources.ResourceRepository

/**
 * Презентер масштабной линейки.
 *
 * @property resourceRepository локальный репозиторий ресурсов (строки, системные ресурсы)
 * @property isInputScale     режим ввода значения, при истинном значении будет выведен полноценный диалог
 * ввода масштаба, в ином случае в диалоге отображается список масштабов для выбора
 */
class ScaleBarPresenter(val view: IScaleBarView,
                        private val resourceRepository: ResourceRepository,
                        private val isInputScale: Boolean = true) {
    
    // Нажатие на масштабную линейку
    fun onScaleBarClicked() {
        if (isInputScale) {
            showInputScaleDialog()
        } else {
            showChooseScaleDialog()
        }
    }
    
    private fun showInputScaleDialog() {
        view.showInputDialog(object : IScaleBarView.InputValueCallback {
            override fun onSetValue(value: String?) {
                // A null value means nothing was entered, so the map is left at its current scale.
                if (value == null) return
                
                try {
                    // Drops spaces, then cuts the first two characters as the "1:" prefix, e.g.
                    // "1:25 000" -> "25000" -> 25000.0. Input shorter than two characters throws
                    // and is swallowed below.
                    val normalized = value.replace(" ", "").substring(2)
                    val scale = normalized.toDouble()
                    
                    view.zoomTo(scale)
                } catch (e: Exception) {
                    // Ignore incorrect value format
                }
            }
        })
    }
    
    private fun showChooseScaleDialog() {
        val scaleValues = resourceRepository.getStringArray(R.array.scale_bar_values)
        
        val scales = mutableListOf<ChooseItem>()
        
        // Each array entry is shown as "1:<entry>" with its spaces kept, while the number passed
        // on has the spaces removed, e.g. "10 000" gives label "1:10 000" and value 10000.0.
        for (i in 0..(scaleValues.size - 1)) {
            val rawScaleValue = scaleValues[i]
            
            val scaleString = "1:$rawScaleValue"
            val scaleValue = rawScaleValue.replace(" ", "").toDouble()
            
            scales.add(ChooseItem(scaleString, scaleValue))
        }
        
        view.showTypes(R.string.header_choose_scale, scales, object : IScaleBarView.TypeChooseCallback {
            override fun onTypeChoosed(item: Any) {
                // Only a Double zooms the map; an item of any other type is silently dropped.
                val scale = item as? Double
                if (scale != null) {
                    view.zoomTo(scale)
                }
            }
        })
    }
    
}

package com.zenvozo.carrymap.base.ui.screen.main.map.scalebar

import com.zenvozo.carrymap.dialog.model.ChooseItem

interface IScaleBarView {
    /**
     * The scale is the denominator of "1:N", not a zoom level.
     */
    fun zoomTo(scale: Double)
    
    /**
     * The title is a string resource id; the callback receives the data bound to the chosen item.
     */
    fun showTypes(title: Int, types: List<ChooseItem>, callback: TypeChooseCallback)
    
    fun showInputDialog(callback: InputValueCallback)
    
    /**
     * Колбэк, вызываемый при выборе типа.
     */
    interface TypeChooseCallback {
        /**
         * Событие выбора типа.
         *
         * @param item данные, привязанные к типу (число, строка, перечисляемый тип, ResourceId и т.д.)
         */
        fun onTypeChoosed(item: Any)
    }
    
    /**
     * Колбэк, вызываемый при выборе ввода значения.
     */
    interface InputValueCallback {
        /**
         * Событие ввода значения.
         *
         * @param value введенное значение
         */
        fun onSetValue(value: String?)
    }
}

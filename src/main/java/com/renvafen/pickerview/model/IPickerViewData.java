package com.renvafen.pickerview.model;

/**
 * Item that gives its own text in a picker wheel.
 */
public interface IPickerViewData {
    String getPickerViewText();
}

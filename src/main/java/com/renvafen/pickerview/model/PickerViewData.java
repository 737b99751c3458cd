package com.renvafen.pickerview.model;

/**
 * {@link IPickerViewData} under another name.
 */
public interface PickerViewData extends IPickerViewData {
}

package com.renvafen.pickerview.c;

import com.renvafen.pickerview.model.IPickerViewData;

/**
 * {@link IPickerViewData} under its obfuscated name.
 */
public interface a extends IPickerViewData {
}

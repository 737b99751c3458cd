/*
 * Car brand record that @Parcelize makes Parcelable, so it can be passed between Android
 * components.
 */
package com.garlavo.liudao.model.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CarBrandEntity(
    val brand_id: Int,
    val icon: String?,
    val brand_name: String?,
    val spell: String?) : Parcelable

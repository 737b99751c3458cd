/*
 * Carries a Parcelable topic whose equality and hashing rest only on topic_id, so sets and maps
 * treat topics sharing an id as one.
 */
package com.garlavo.liudao.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TopicListEntity(
    val topic_id: String?,
    val name: String?,
    val bubble_num: Int?,
    val pic: String?,
    val type: Int?
) : Parcelable {

    // Two topics are the same when their ids match
    override fun equals(other: Any?): Boolean {
        return if (other is TopicListEntity) {
            this.topic_id == other.topic_id
        } else {
            // Anything not a TopicListEntity, null included, falls back to reference equality and
            // so compares unequal.
            super.equals(other)
        }
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, matching equals, where two null ids count as equal.
        return topic_id?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "TopicListEntity(topic_id=$topic_id, name=$name, bubble_num=$bubble_num, pic=$pic, type=$type)"
    }

}

/*
 * Holds one media item of an album list, as Gson fills it from JSON and as it travels between
 * Android components in a Parcel. writeToParcel and the CREATOR companion must stay in lockstep.
 * Both handle the eighteen constructor fields in declaration order, and each nullable one is
 * preceded by a presence flag. equals and hashCode cover the same eighteen fields. The four
 * properties declared in the class body are never parcelled, so a recreated copy has them back at
 * their defaults.
 */
package com.garlavo.liudao.model.entity

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson fills album_id from either "album_id" or "bubble_media_id" but writes it only as
 * "album_id". Because equals and hashCode are written out below, the data class does not generate
 * its own, though copy and toString still are.
 */
data class AlbumListEntity(
        @SerializedName("album_id", alternate = ["bubble_media_id"]) val album_id: String? = null,
        /*素材类型 1：图片 2:视频 3:音频*/
        val source_type: Int = 1,
        /*素材url*/
        val source_url: String? = null,
        /*缩略图*/
        val thumb: String? = null,
        /*售价*/
        val packet_price: Double = 0.0,
        /*权限：0不公开，1仅好友可见 2公开*/
        var access: Int = 1,
        /*解锁人数*/
        val access_num: Int = 0,
        /*素材的不可查看类型：0-可以查看   1-puzzle   2-有密码  3-鉴权登录  4-未登录  5-不是好友*/
        var show_type: Int = 1,
        val text: String? = null,
        var praise_num: Int = 0,
        /*是否点赞，0没点赞1点赞了*/
        var is_praise: Int = 0,
        val width: Int = 0,
        val height: Int = 0,
        /*是否是封面1是0不是*/
        val is_album_cover: Int? = null,
        /*动画边界*/
        var bounds: Rect? = null,
        /*权限 1-未开启，0-已开启*/
        var auth_stats: Int? = null,
        //编辑气泡照片中 -1 0 1 分别代表一张，两张和三张的布局
        val change_album_type: Int? = null,
        /*0-编辑气泡图片，1-编辑气泡封面，2-打卡封面，3-打卡图片（包括编辑封面页面点击第3个选择全部图片），4打卡发帖页面图片*/
        var status: Int = 0
) : Parcelable {

    /** The viewer's last page: a guide to the user's 360 albums rather than a media item. */
    var around_album_guide: Boolean = false

    /** 1 when my item may be made its album's cover (the album detail answers it). */
    var is_cover_condition: Int? = null

    /** 1 turns the video watermark off. */
    var watermark_video: Int? = null

    /** Taken with the camera rather than picked from the phone's album. */
    var is_photograph: Boolean = false

    /**
     * Any field added, removed or reordered here must change the same way in createFromParcel.
     * Otherwise every later read lands on the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(album_id)
        parcel.writeInt(source_type)
        parcel.writeString(source_url)
        parcel.writeString(thumb)
        parcel.writeDouble(packet_price)
        parcel.writeInt(access)
        parcel.writeInt(access_num)
        parcel.writeInt(show_type)
        parcel.writeString(text)
        parcel.writeInt(praise_num)
        parcel.writeInt(is_praise)
        parcel.writeInt(width)
        parcel.writeInt(height)
        // Nullable fields: a 1/0 presence flag, followed by the value when present
        if (is_album_cover != null) {
            parcel.writeInt(1)
            parcel.writeInt(is_album_cover)
        } else {
            parcel.writeInt(0)
        }
        if (bounds != null) {
            parcel.writeInt(1)
            // bounds is a var, so Kotlin cannot smart-cast it after the null check, hence the !!.
            // is_album_cover, being a val, needs none.
            bounds!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (auth_stats != null) {
            parcel.writeInt(1)
            // Same reason as bounds: auth_stats is a var.
            parcel.writeInt(auth_stats!!)
        } else {
            parcel.writeInt(0)
        }
        if (change_album_type != null) {
            parcel.writeInt(1)
            parcel.writeInt(change_album_type)
        } else {
            parcel.writeInt(0)
        }
        // status goes after all the flagged fields, so it is the last int read back.
        parcel.writeInt(status)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all eighteen constructor fields, including mutable ones such as access, is_praise
     * and bounds. Changing any of them while an instance sits in a HashSet or serves as a HashMap
     * key leaves it under the old hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlbumListEntity) return false
        if (album_id != other.album_id) return false
        if (source_type != other.source_type) return false
        if (source_url != other.source_url) return false
        if (thumb != other.thumb) return false
        // Double.compareTo is used rather than ==, so NaN equals NaN while 0.0 and -0.0 differ.
        // This matches the bit-based hash below.
        if (packet_price.compareTo(other.packet_price) != 0) return false
        if (access != other.access) return false
        if (access_num != other.access_num) return false
        if (show_type != other.show_type) return false
        if (text != other.text) return false
        if (praise_num != other.praise_num) return false
        if (is_praise != other.is_praise) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (is_album_cover != other.is_album_cover) return false
        if (bounds != other.bounds) return false
        if (auth_stats != other.auth_stats) return false
        if (change_album_type != other.change_album_type) return false
        if (status != other.status) return false
        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same fields as equals, in the same order. Null
     * references count as 0.
     */
    override fun hashCode(): Int {
        var result = album_id?.hashCode() ?: 0
        result = 31 * result + source_type
        result = 31 * result + (source_url?.hashCode() ?: 0)
        result = 31 * result + (thumb?.hashCode() ?: 0)
        val temp = java.lang.Double.doubleToLongBits(packet_price)
        // Folds the 64-bit pattern into an int by xoring its halves. For 1.0 the bits are
        // 0x3FF0000000000000, which gives 0x3FF00000.
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        result = 31 * result + access
        result = 31 * result + access_num
        result = 31 * result + show_type
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + praise_num
        result = 31 * result + is_praise
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + (is_album_cover?.hashCode() ?: 0)
        result = 31 * result + (bounds?.hashCode() ?: 0)
        result = 31 * result + (auth_stats?.hashCode() ?: 0)
        result = 31 * result + (change_album_type?.hashCode() ?: 0)
        result = 31 * result + status
        return result
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel looks up to
     * rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<AlbumListEntity> {
        override fun createFromParcel(parcel: Parcel): AlbumListEntity {
            return AlbumListEntity(
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt().let {
                        // A nonzero flag means a value follows. Zero means the writer stored null
                        // and nothing follows.
                        if (it != 0) parcel.readInt() else null
                    },
                    parcel.readInt().let {
                        // Rect.CREATOR reads back exactly the four ints that Rect.writeToParcel
                        // wrote.
                        if (it != 0) Rect.CREATOR.createFromParcel(parcel) else null
                    },
                    parcel.readInt().let {
                        if (it != 0) parcel.readInt() else null
                    },
                    parcel.readInt().let {
                        if (it != 0) parcel.readInt() else null
                    },
                    parcel.readInt()
            )
        }

        /**
         * Fills the array with nulls. Parcel then sets each element.
         */
        override fun newArray(size: Int): Array<AlbumListEntity?> {
            return arrayOfNulls(size)
        }
    }


}

/*
 * Models one patch record as five nullable strings, with equality, hashing and text output built
 * over all of them. Each override first offers the call to the Robust PatchProxy with the shared
 * changeQuickRedirect hook and a constant of its own. It returns the patch result when isSupported
 * is true and otherwise runs its field-by-field logic.
 */
package com.garlavo.liudao.model.entity

data class AppPatchEntity(
    val id: String?,
    val title: String?,
    val remark: String?,
    val md5: String?,
    val file: String?
) {
        companion object {
            /**
             * JvmField makes this a plain static field that the Robust runtime can assign; it
             * starts null and all three overrides read it.
             */
            @JvmField
            var changeQuickRedirect: com.meituan.robust.ChangeQuickRedirect? = null
        }

            override fun equals(other: Any?): Boolean {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf<Any?>(other), this as Object, changeQuickRedirect, false, 1810, arrayOf<Class<*>>(Any::class.java), Boolean::class.java)
                if(patch.isSupported) {
                    return patch.result as Boolean
                }
                if (this === other) return true
                // Anything that is not an AppPatchEntity, null included, is unequal before any
                // field is read.
                if (other !is AppPatchEntity) return false


        if (id != other.id) return false
        if (title != other.title) return false
        if (remark != other.remark) return false
        if (md5 != other.md5) return false
        if (file != other.file) return false

        return true
    }

            override fun hashCode(): Int {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf(), this as Object, changeQuickRedirect, false, 1809, arrayOf(), Int::class.java)
                if(patch.isSupported) {
                    return patch.result as Int
                }
                // Null fields count as 0, and each step computes 31 * result plus the next hash.
                // Field order therefore matters, so swapping id and title usually changes the
                // result.
                var result = id?.hashCode() ?: 0
                result = 31 * result + (title?.hashCode() ?: 0)
                result = 31 * result + (remark?.hashCode() ?: 0)
                result = 31 * result + (md5?.hashCode() ?: 0)
                result = 31 * result + (file?.hashCode() ?: 0)
                return result
    }

            override fun toString(): String {
                val patch = com.meituan.robust.PatchProxy.proxy(arrayOf(), this as Object, changeQuickRedirect, false, 1808, arrayOf(), String::class.java)
                if(patch.isSupported) {
                    return patch.result as String
                }
                return "AppPatchEntity(id=$id, title=$title, remark=$remark, md5=$md5, file=$file)"
    }
}

/*
 * Access key pair, security token, bucket and endpoint; every field is nullable.
 */
package com.garlavo.liudao.model.entity

data class AliyunStsEntity(
    val AccessKeyId: String?,
    val AccessKeySecret: String?,
    val SecurityToken: String?,
    val bucket: String?,
    val endpoint: String?
)

package com.garlavo.liudao.ui.login

import com.garlavo.liudao.model.IpLocationModel
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object IpAdcodeSource : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Runs the lookup synchronously on the subscribing thread.
        val ipLocationEntity = IpLocationModel().fetchIpLocation()
        // Falls back to an empty adcode when the location or its adcode is missing
        val adcode = ipLocationEntity?.adcode ?: ""
        // Emits exactly one value and never calls onComplete.
        emitter.onNext(adcode)
    }
}

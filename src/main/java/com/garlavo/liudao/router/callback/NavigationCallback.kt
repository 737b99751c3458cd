package com.garlavo.liudao.router.callback

import com.garlavo.liudao.router.FragmentRouter

// The name callers give FragmentRouter.Callback, told when a routed fragment has been started.
typealias NavigationCallback = FragmentRouter.Callback

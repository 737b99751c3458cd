/*
 * Empty subclass; all behaviour is inherited from JPush's JCommonService.
 */
package com.garlavo.liudao.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}

/*
 * Empty subclass of GeTui's PushService; all of its behaviour comes from the SDK base class.
 */
package com.zallatia.chuangforagent.ServiceManager;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService
{

}

// Stand-in for the push SDK's command-result message (com.igexin.sdk, 2.x API). Not the real
// SDK; the app only names the type, and this stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}

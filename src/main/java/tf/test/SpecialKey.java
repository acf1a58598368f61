/*
 * Passes native special-key events on as Android broadcasts. SendContext must store a Context
 * before CallBack runs, and CallBack then broadcasts a fixed action.
 */
package tf.test;

import android.content.Context;
import android.content.Intent;

public class SpecialKey {
	static {
		try {
			System.load("/system/lib/libSpecialKey.so");
		} catch(Exception | UnsatisfiedLinkError e){
		      System.loadLibrary("SpecialKey");
		}
	}

	public native void startListenthread();
	public native void stopListenthread();

	private Context mcontext;

	public void SendContext(Context context) {
	    mcontext = context;
	}

	// Called from native code when a special key is pressed
	public void CallBack(int KeyCode) {
	    Intent intent = new Intent();
	    intent.setAction("tf.test.SpecialKeyPressed");
	    // Throws NullPointerException if SendContext was never called; KeyCode is not put into the
	    // intent.
	    this.mcontext.sendBroadcast(intent);
	}
}

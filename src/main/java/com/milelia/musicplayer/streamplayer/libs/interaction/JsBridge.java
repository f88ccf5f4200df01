/*
 * Exposes showToast to JavaScript running in a WebView the bridge is added to, and shows the given
 * text as a short toast on the held context.
 */
package com.milelia.musicplayer.streamplayer.libs.interaction;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public final class JsBridge {
   private Context context;

   public JsBridge(Context context) {
      this.context = context;
   }

   @JavascriptInterface
   public final void showToast(String toast) {
      Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
   }
}

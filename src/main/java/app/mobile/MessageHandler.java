/*
 * Handler callback whose mode decides how a message with what 1 is handled. Mode 0 fetches a chat
 * key and posts it to the activity's main handler as a what-1 message; any other mode resumes
 * sessions when the message carries a non-empty string.
 */
package app.mobile;

import android.os.Handler;
import android.os.Message;

public final class MessageHandler implements Handler.Callback {
   public final int mode;
   public final MainActivity activity;

   public MessageHandler(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg) {
      if (this.mode == 0 && msg.what == 1) {
          MainActivity activity = this.activity;
          String inner = WebimSessionHelper.fetchChatKey(activity, activity.accountData);
          Message msg1 = activity.mainHandler.obtainMessage(1, inner);
          activity.mainHandler.sendMessage(msg1);

      } else if (this.mode != 0 && msg.what == 1) {
         if (!((String) msg.obj).isEmpty()) {
          MainActivity activity = this.activity;
          WebimSessionHelper.resumeSessions(activity);
         }

      }
      // Returning true for every message means the Handler's own handleMessage is never called
      // after this callback.
      return true;

    }
   }

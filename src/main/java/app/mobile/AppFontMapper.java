package app.mobile;

import chat.ChatSessionRegistry;
import io.github.inflationx.calligraphy3.FontMapper;
import tasks.Result;
import tasks.ResultCallback;

/**
 * Font paths are passed through unchanged. The chat token is replaced only on success, so a
 * failure keeps the previous token.
 */
public final class AppFontMapper implements FontMapper, ResultCallback  {
    @Override
    public void onResult(Result result) { if(result.isSuccess()) { ChatSessionRegistry.token = (String) result.getValue();
                                                                      }
                                                }@Override
    public String map(String oldFontPath) { return oldFontPath; }
}

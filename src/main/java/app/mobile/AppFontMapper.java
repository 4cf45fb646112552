/*
 * Serves two callbacks. As a font mapper it returns every font path unchanged. As a task listener
 * it stores a successful task's result string in AppState.token and ignores failed tasks.
 */
package app.mobile;

import io.github.inflationx.calligraphy3.FontMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AppFontMapper implements FontMapper, OnCompleteListener  {
    @Override
    public void onComplete(Task result) { if(result.isSuccessful()) { AppState.token = (String) result.getResult();
                                                                      }
                                                }@Override
    public String map(String oldFontPath) { return oldFontPath; }
}

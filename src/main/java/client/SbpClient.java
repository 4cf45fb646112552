package client;

import android.content.Context;

/** Holds the context the SDK uses to ask the package manager whether a bank's app is installed. */
public final class SbpClient {
    public final Context context;

    public SbpClient(Context context) {
        this.context = context;
    }
}

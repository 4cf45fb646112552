package app.di;

/** Names the coroutine dispatchers the SDK registers; the lowercased name is the Koin qualifier. */
public enum DispatcherType {
    IO
}

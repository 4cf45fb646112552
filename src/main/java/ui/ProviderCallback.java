package ui;

/** Receives the search text typed into the provider choice list. */
public interface ProviderCallback {
    void onProviderSelected(String query);
}

/*
 * Passes a chosen provider string to the activity as its search query and refilters the provider
 * list with it, keeping the activity's current filter type.
 */
package app.mobile;

import ui.ProviderCallback;

public final class ProviderChoiceListener implements ProviderCallback {
    public final AgentProviderChoiceActivity activity;

    public ProviderChoiceListener(AgentProviderChoiceActivity agentProviderChoiceActivity) {
        this.activity = agentProviderChoiceActivity;
    }

    @Override
    public final void onProviderSelected(String str) {
        this.activity.searchQuery = str;
        this.activity.filterProviders(str, this.activity.filterType);
    }
}

package app.mobile;

/**
 * Sends the rating chosen on a request's detail screen (RequestAsyncTask kind 0, which hides the
 * rate button once the server accepts it).
 */
public final class RatingResultHandler implements TwoStringCallback {
    public final RequestDetailActivity activity;
    public final String account;
    public final RequestItem request;

    public RatingResultHandler(RequestDetailActivity activity, String account, RequestItem request, int kind) {
        this.activity = activity;
        this.account = account;
        this.request = request;
    }

    /** evaluation is GREAT, FINE or BAD; comment is the typed text. */
    @Override
    public void onResult(String evaluation, String comment) {
        new RequestAsyncTask(activity, account, evaluation, comment, 0).execute(new RequestItem[]{request});
    }
}

package app.mobile;

/** Host of a PaymentSheetDialog: told when the sheet is cancelled. */
public interface OnItemRemoveListener {
    void onRemove();
}

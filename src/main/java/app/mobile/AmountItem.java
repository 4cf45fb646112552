package app.mobile;

/**
 * One service line of a payment: the amount to pay and the bonus points spent on it. Group rows
 * (isGroup) are provider titles. serviceId and code are a service's code (parentCode),
 * serviceName and name are the caption, label the title,
 * bonusPoints and bonusUsed the bonus, bonusLimitPercent the bonus percent.
 */
public class AmountItem {
    public final String serviceId;
    public final String code;
    public final String title;
    public final int parentCode;
    public final String caption;
    public int bonus;
    public double amount;
    public final int rateStep;
    public final int bonusPercent;
    public final int depth;
    public final boolean isGroup;
    public final String serviceName;
    public final String name;
    public final String label;
    public int bonusPoints;
    public int bonusUsed;
    public final int bonusLimitPercent;

    public AmountItem(String serviceId, String code, String title, int parentCode, String caption, int bonus,
            Double amount, int rateStep, int bonusPercent, int depth, boolean isGroup) {
        // The payment tasks send serviceId (PayTask: code) as the service's code, which is
        // parentCode; a provider header keeps the ids it was given.
        this.serviceId = isGroup ? serviceId : String.valueOf(parentCode);
        this.code = isGroup ? code : String.valueOf(parentCode);
        this.title = title;
        this.parentCode = parentCode;
        this.caption = caption;
        this.bonus = bonus;
        this.amount = amount;
        this.rateStep = rateStep;
        this.bonusPercent = bonusPercent;
        this.depth = depth;
        this.isGroup = isGroup;
        serviceName = caption;
        name = caption;
        label = title;
        bonusPoints = bonus;
        bonusUsed = bonus;
        bonusLimitPercent = bonusPercent;
    }
}

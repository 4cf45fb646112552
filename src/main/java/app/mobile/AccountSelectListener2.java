/*
 * When the pager settles on a page, copies the account at that index from the owner's accounts
 * list into the owner's current-account fields, then has the owner reload its counter values.
 */
package app.mobile;

public final class AccountSelectListener2 extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {
   public final CountvalFragment owner;

   public AccountSelectListener2(CountvalFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void onPageSelected(int index) {
      // Comparing ids first means that re-selecting the account already shown leaves the fields
      // alone and triggers no reload. The index must lie within the accounts list.
      if (!this.owner.cplugId.equals(((BalanceItem)this.owner.accounts.get(index)).id)) {
         this.owner.cplugId = ((BalanceItem)this.owner.accounts.get(index)).id;
         this.owner.orgId = ((BalanceItem)this.owner.accounts.get(index)).orgId;
         this.owner.message = ((BalanceItem)this.owner.accounts.get(index)).message;
         this.owner.pageIndex = ((BalanceItem)this.owner.accounts.get(index)).pageIndex;
         this.owner.selectedIndex = ((BalanceItem)this.owner.accounts.get(index)).selectedIndex;
         this.owner.selectedOrgId = ((BalanceItem)this.owner.accounts.get(index)).selectedOrgId;
         this.owner.hasPeriod = ((BalanceItem)this.owner.accounts.get(index)).hasPeriod;
         this.owner.periodText = ((BalanceItem)this.owner.accounts.get(index)).periodText;
         this.owner.periodClosed = ((BalanceItem)this.owner.accounts.get(index)).periodClosed;
         this.owner.serviceCode = ((BalanceItem)this.owner.accounts.get(index)).serviceCode;
         this.owner.periodInfo = ((BalanceItem)this.owner.accounts.get(index)).periodInfo;
         this.owner.loadCountvals();
      }
   }
}

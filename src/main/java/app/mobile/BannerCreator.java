/*
 * Parcelable creator that rebuilds PayhubSettings.Banner objects from a Parcel and makes Banner
 * arrays of the requested size.
 */
package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public final class BannerCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel in) {
      return new PayhubSettings.Banner(in);
   }

   @Override
   public final Object[] newArray(int size) {
      return new PayhubSettings.Banner[size];
   }
}

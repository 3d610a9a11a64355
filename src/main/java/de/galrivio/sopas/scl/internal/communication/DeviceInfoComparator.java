package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.IDeviceInfo;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * This class compares two DeviceInfoObjects to order them by
 * their HubAddress
 */
public final class DeviceInfoComparator implements Comparator<IDeviceInfo> {

  /**
   * Compare the objects to order them
   */
  @Override
  public int compare(final IDeviceInfo a, final IDeviceInfo b) {
    // By hubaddress, compared subaddress by subaddress
    final List<Integer> ha = a.getHubAddress();
    // Both infos must carry a hub address; a DeviceInfo built without Builder.hubAddress has null
    // here.
    final List<Integer> hb = b.getHubAddress();
    int i = 0;
    // Example: [1, 5] vs [1, 3] gives 5 - 3 = 2, so the second comes first; [1, 2] vs [1, 2, 3]
    // gives 2 - 3 = -1.
    for(;;) {
      if ((i >= ha.size()) || (i >= hb.size())) {
        // If all common elements are equal, the shorter address comes first
        return ha.size() - hb.size();
      }
      // Objects are equal only if all elements are equal
      if (Objects.equals(ha.get(i), hb.get(i))) {
        // Objects.equals compares the Integer values; == would compare boxed references and could
        // miss equal values.
        ++i;
        continue;
      }

      // All other cases are resolved by the first unequal element,
      // the smaller element comes first
      return ha.get(i) - hb.get(i);
    }
  }
}

package com.cyvotia.app520845.util;

import android.location.Address;

/**
 * Helpers for turning an Address into a single search string.
 */
public final class GeoUtils {
    
    /**
     * Concatenates the non-null parts of the address.
     * 
     * The various address parts will be separated by a space.
     * 
     * @param address not null
     * @return the address parts, trimmed
     */
    public final static String getAddressForMaps(Address address) {
        StringBuilder addressStr = new StringBuilder();
        
        // get address
        if (!StringUtils.isNull(address.getFeatureName())) {
            addressStr.append(address.getFeatureName());
            addressStr.append(" ");
        }
        
        // may be multiple address lines
        for (int i=0; i<=address.getMaxAddressLineIndex(); i++) {
            if (!StringUtils.isNull(address.getAddressLine(i))) {
                addressStr.append(address.getAddressLine(i));
                addressStr.append(" ");
            }
        }
        if (!StringUtils.isNull(address.getLocality())) {
            addressStr.append(address.getLocality());
            addressStr.append(" ");
        }
        if (!StringUtils.isNull(address.getAdminArea())) {
            addressStr.append(address.getAdminArea());
            addressStr.append(" ");
        }
        if (!StringUtils.isNull(address.getCountryName())) {
            addressStr.append(address.getCountryName());
            addressStr.append(" ");
        }
        
        // Removes the last trailing space; gives "" when every part is null.
        return addressStr.toString().trim();
    }

}

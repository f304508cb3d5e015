/*
 * Plain counter holder with public fields that start at zero.
 */
package data;

/**
 * Clicks and impressions counted for one ad provider and slot.
 */
public class AdRecord {

    public String provider;
    public String slot;
    public int clicks;
    public int impressions;
}

/*
 * Holds one set of play and coin counters with its timestamps, and round-trips them through a
 * string map that carries a CRC32 check value. toMap writes every field plus "Check". loadFromMap
 * reverses this and zeroes everything when the check disagrees. archive copies this record into
 * another one, firing an analytics event first when the target already held data. A new field must
 * be added to reset, copyFrom, checksum, toMap and loadFromMap together, or previously stored maps
 * will fail their check.
 */
package com.norratro.utils.service;

import com.norratro.utils.android.Logger;

import java.io.Serializable;
import java.util.HashMap;

final class StatsRecord implements Serializable{
    /**
     * Millisecond timestamp; zero marks a record that has never been filled, which archive relies
     * on.
     */
    long date;
    
    int playTime;

    int playCount;

    int coinConsumption;

    int coinRevenue;

    int purchaseItemCount;

    int purchaseGCoinCount;
    
    int playDay;
    
    int installDay;
    
    /**
     * Millisecond anchor from which installDay is measured; zero means unset.
     */
    long installDate;
    
    int terminalInstallCount;
    
    StatsRecord()
    {
        this.reset();
    }
    
    /**
     * Field order here defines the check value, and the 64-bit fields are covered as two 32-bit
     * words. getValue lies in 0..2^32-1, so it never equals the -1 that loadFromMap uses for an
     * absent check.
     */
    private long checksum()
    {
        final ChecksumWriter c = new ChecksumWriter();
        c.addLong(this.date);
        c.addInt(this.playTime);
        c.addInt(this.playCount);
        c.addInt(this.coinConsumption);
        c.addInt(this.coinRevenue);
        c.addInt(this.purchaseItemCount);
        c.addInt(this.purchaseGCoinCount);
        c.addInt(this.playDay);
        c.addInt(this.installDay);
        c.addLong(this.installDate);
        c.addInt(this.terminalInstallCount);
        return c.getValue();
    }

    void reset()
    {
        this.date = 0;
        this.playTime = 0;
        this.playCount = 0;
        this.coinConsumption = 0;
        this.coinRevenue = 0;
        this.purchaseItemCount = 0;
        this.purchaseGCoinCount = 0;
        this.playDay = 0 ;
        this.installDay = 0 ;
        this.installDate = 0 ;
        this.terminalInstallCount = 0 ;
    }

    void copyFrom(StatsRecord b)
    {
        this.date = b.date;
        this.playTime = b.playTime;
        this.playCount = b.playCount;
        this.coinConsumption = b.coinConsumption;
        this.coinRevenue = b.coinRevenue;
        this.purchaseItemCount = b.purchaseItemCount;
        this.purchaseGCoinCount = b.purchaseGCoinCount;
        this.playDay = b.playDay;
        this.installDay = b.installDay;
        this.installDate = b.installDate;
        this.terminalInstallCount = b.terminalInstallCount;
    }

    /**
     * Overwrites every field of input with this record's values. The named event fires only when
     * input had a non-zero date, so the first fill of an empty snapshot is silent. For example,
     * total.archive("daily", daily) turns daily into a copy of total.
     */
    void archive(String name, StatsRecord input)
    {
        if (input.date != 0)
        {
            AnalyticsHub.trackEventInternal(name);
        }
        input.copyFrom(this);
    }

    void loadFromMap(HashMap<String, String> map)
    {
        // Starting from zeros means keys missing from the map leave their fields at 0, and an
        // empty map yields an all-zero record.
        this.reset();
        if (!map.isEmpty())
        {
            // -1 marks that no Check entry was seen; a map without one is accepted unverified.
            long uncheckedCheckDigit = -1;
            for (final String k : map.keySet())
            {
                // A malformed number throws NumberFormatException out of this method, with the
                // fields parsed so far already set.
                final String v = map.get(k);
                Logger.logDebug("fromMap() key=" + k + " value=" + v);

                if (k.equals("Date"))
                {
                    this.date = Long.parseLong(v);
                }
                else if (k.equals("PlayTime"))
                {
                    this.playTime = Integer.parseInt(v);
                }
                else if (k.equals("PlayCount"))
                {
                    this.playCount = Integer.parseInt(v);
                }
                else if (k.equals("CoinConsumption"))
                {
                    this.coinConsumption = Integer.parseInt(v);
                }
                else if (k.equals("CoinRevenue"))
                {
                    this.coinRevenue = Integer.parseInt(v);
                }
                else if (k.equals("PurchaseItemCount"))
                {
                    this.purchaseItemCount = Integer.parseInt(v);
                }
                else if (k.equals("PurchaseGCoinCount"))
                {
                    this.purchaseGCoinCount = Integer.parseInt(v);
                }
                else if (k.equals("PlayDay"))
                {
                    this.playDay = Integer.parseInt(v);
                }
                else if (k.equals("InstallDay"))
                {
                    this.installDay = Integer.parseInt(v);
                }
                else if (k.equals("InstallDate"))
                {
                    this.installDate = Long.parseLong(v);
                }
                else if (k.equals("TerminalInstallCount"))
                {
                    this.terminalInstallCount = Integer.parseInt(v);
                }
                else if (k.equals("Check"))
                {
                    uncheckedCheckDigit = Long.parseLong(v);
                }
                else
                {
                    // Unknown keys are only logged and otherwise ignored.
                    Logger.logDebug("fromMap() unknown key=" + k);
                }
            }
            // Check the checksum
            if (uncheckedCheckDigit != -1)
            {
                // The CRC is recomputed over the parsed fields. Any difference, such as one
                // counter altered in storage, discards the whole record by resetting it.
                if (this.checksum() != uncheckedCheckDigit)
                {
                    Logger.logDebug("invalid checkDigit\n");
                    this.reset();
                }
            }
        }
    }

    HashMap<String, String> toMap()
    {
        final HashMap<String, String> rv = new HashMap<String, String>();
        rv.put("Date", Long.toString(this.date));
        rv.put("PlayTime", Integer.toString(this.playTime));
        rv.put("PlayCount", Integer.toString(this.playCount));
        rv.put("CoinConsumption", Integer.toString(this.coinConsumption));
        rv.put("CoinRevenue", Integer.toString(this.coinRevenue));
        rv.put("PurchaseItemCount", Integer.toString(this.purchaseItemCount));
        rv.put("PurchaseGCoinCount", Integer.toString(this.purchaseGCoinCount));
        rv.put("PlayDay", Integer.toString(this.playDay));
        rv.put("InstallDay", Integer.toString(this.installDay));
        rv.put("InstallDate", Long.toString(this.installDate));
        rv.put("TerminalInstallCount", Integer.toString(this.terminalInstallCount));
        // Computed after all fields are set, so the check matches the values in this map.
        rv.put("Check", Long.toString(this.checksum()));
        return rv;
    }
}

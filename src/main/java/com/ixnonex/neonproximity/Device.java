/*
 * Models one remote unit: its numeric ID, display name, latest range as text in feet, last update
 * time, still time, and elevation with its error in feet, plus public x, y and heading.
 * setFromMessageRange converts a range message from meters and restamps the update time, which
 * getTimeElapsedSeconds measures from. Equality and hash use only the ID, so a list finds a unit
 * by probing with a new Device of the same ID. As a Parcelable it can travel in an Intent, but x,
 * y and heading are not written and read back as zero.
 */
package com.ixnonex.neonproximity;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public class Device implements Parcelable
{
    private int m_ID;
    private String m_name;
    private String m_range;
    /**
     * Milliseconds from SystemClock.elapsedRealtime, which counts from boot and keeps running in
     * sleep, so wall-clock changes don't affect elapsed times.
     */
    private long m_timeLastUpdated;
    public float xPosition;
    public float yPosition;
    public float heading;
    private int m_stillTime;
    private float m_elevation;
    private float m_elevationError;
    public static final double METERS_TO_FEET = 3.28084;

    public Device(int ID, String name)
    {
        xPosition = 0f;
        yPosition = 0f;
        heading = 0f;
        m_ID = ID;
        m_name = name;
        // Shown as the range until the first range message arrives.
        m_range = "-";
        m_timeLastUpdated = SystemClock.elapsedRealtime();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, two strings, long, int,
     * two floats); changing one side alone misreads every later field.
     */
    protected Device(Parcel in)
    {
        xPosition = 0f;
        yPosition = 0f;
        heading = 0f;
        m_ID = in.readInt();
        m_name = in.readString();
        m_range = in.readString();
        m_timeLastUpdated = in.readLong();
        m_stillTime = in.readInt();
        m_elevation = in.readFloat();
        m_elevationError = in.readFloat();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(m_ID);
        dest.writeString(m_name);
        dest.writeString(m_range);
        dest.writeLong(m_timeLastUpdated);
        dest.writeInt(m_stillTime);
        dest.writeFloat(m_elevation);
        dest.writeFloat(m_elevationError);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>()
    {
        @Override
        public Device createFromParcel(Parcel in)
        {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size)
        {
            return new Device[size];
        }
    };

    public String getName()
    {
        return m_name;
    }

    public int getID()
    {
        return m_ID;
    }

    public String getRange()
    {
        return m_range;
    }

    public long getTimeLastUpdated()
    {
        return m_timeLastUpdated;
    }

    public int getTimeElapsedSeconds()
    {
        // The millisecond difference is cast to int before dividing, e.g. 2500 ms gives 2 seconds.
        return (int) (SystemClock.elapsedRealtime() - getTimeLastUpdated()) / 1000;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public int getStillTime()
    {
        return m_stillTime;
    }

    public float getElevation()
    {
        return m_elevation;
    }

    public float getElevationError()
    {
        return m_elevationError;
    }

    public void setFromMessageRange(CCAT_MessageRange messageRange)
    {
        m_stillTime = messageRange.stillTime;
        m_elevation = (float) (messageRange.relativeElevation * METERS_TO_FEET);
        m_elevationError = (float) (messageRange.relativeElevationError * METERS_TO_FEET);
        // Range is rounded to whole feet as text, e.g. 10 m is 32.8084 ft and shows as 33.
        m_range = String.format("%.0f", messageRange.range * METERS_TO_FEET);
        m_timeLastUpdated = SystemClock.elapsedRealtime();
    }

    public String IDtoString()
    {
        String tmp = Integer.toHexString(m_ID).toUpperCase();
        // Left-pads the upper-case hex ID with zeros to four characters, e.g. 0x1A gives 001A; an
        // ID needing more than four hex digits makes the array size negative and throws.
        return new String(new char[4 - tmp.length()]).replace("\0", "0") + tmp;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEqual = false;

        if (object != null && object instanceof Device)
        {
            if (this.m_ID == ((Device) object).m_ID)
            {
                isEqual = true;
            }
            else
            {
                isEqual = false;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        return m_ID;
    }
}
